/*
 * Hosts a form fragment in the sliding-menu shell and hands it the launching intent's extras as
 * its arguments. Each pause stores the time in the shared Global object. On resume, if more than
 * the splash time has passed since the last pause, the project setting decides between opening the
 * splash screen and starting a background thread.
 */
package com.aldadex.general.formView.scrollView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

public class FormScrollViewActivity extends SlidingMenuActivity {

	private LinearLayout formLayout;
	private Global appState;

	private boolean shouldShowSplash = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_scroll_activity);

		Bundle extras = getIntent().getExtras();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);
		setActionBarTitle("");

		Fragment frag = new FormScrollViewFragmentNew();
		frag.setArguments(extras);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.formcontent, frag);
		ft.commit();
		// Runs the add at once, so the fragment is attached before onCreate returns rather than on
		// a later pass of the main loop.
		getSupportFragmentManager().executePendingTransactions();

		appState = (Global) getApplicationContext();
	}
	
	@Override
	public void onPause() {
		super.onPause();

		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Times are milliseconds. With a splash time of 60000 and a pause 90000 ms ago the branch
		// runs; after only 30000 ms it does not.
		if ((System.currentTimeMillis() - appState.getLatestPause()) > appState.getSplashTime() && shouldShowSplash) {
			
			shouldShowSplash = true;
			
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent i = new Intent(this, SplashScreen.class);
				i.putExtra("", "");
				startActivity(i);
			} else {

				BackgroundThread t = new BackgroundThread(getBaseContext(), appState);
				t.start();
			}
		}
	}
	
	

}
