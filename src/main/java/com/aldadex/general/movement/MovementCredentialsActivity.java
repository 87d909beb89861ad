/*
 * Hosts the credentials form as a full-screen page. onCreate sets up a titleless window and the
 * action bar, then attaches a MovementCredentialsFragment that gets the launching intent's extras
 * as its arguments. onPause and onResume work together through the shared Global object: the pause
 * time stored on pause is compared on resume with the splash interval. That decides whether to
 * restart the splash screen or a background refresh, and the home action closes the page.
 */
package com.aldadex.general.movement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class MovementCredentialsActivity extends AppCompatActivity {
    private Global appState;

    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is added to the window, so this
        // call comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_scroll_activity);

        Bundle receiveBundle = getIntent().getExtras();

        // Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setDropMenu(this);
        actionBar.setTitle("");

        Fragment frag = new MovementCredentialsFragment();
        // The intent extras become the fragment's arguments. Unless they carry IS_DIALOG set to
        // true, the fragment runs in page mode: it hides its nav bar and finishes this activity
        // after a save.
        frag.setArguments(receiveBundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.formcontent, frag);
        ft.commit();
        // Runs the queued add at once, so the fragment's view exists before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();

        appState = (Global)getApplicationContext();
    }


    public void onPause() {
        super.onPause();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shadows the field, but it holds the same application object.
        Global appState = (Global)getApplicationContext();

        // Example: paused at 10,000 ms and resumed at 70,000 ms with a splash time of 30,000 ms
        // gives 60,000 > 30,000, so one of the branches runs. Shorter absences do nothing.
        if(System.currentTimeMillis() - appState.getLatestPause() >  appState.getSplashTime()) {
            if(appState.getSL(appState.getProjectName()).isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
                t.start();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this page.
        // Every other item gets the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
