package com.aldadex.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

/**
 * Home screen shown after the splash. It has one button for each entry of the project's
 * home_config.plist; a button opens the screen of its type.
 */
public class ConferenceHomeActivity extends SlidingMenuActivity {

	private Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		appState = (Global) getApplicationContext();
	}

	/** The buttons, built again on each return, so a type that needs a login (CME balance) shows once it has one. */
	private void addButtons() {
		LinearLayout holder = (LinearLayout) findViewById(R.id.home_buttons);
		holder.removeAllViews();
		HomeConfig hc = appState.getHomeConfig();
		if (hc != null) {
			for (final HomeButton hb : hc.getButtons()) {
				final Intent intent = Global.getIntentForType(this, hb.getType());
				System.out.println("Home button: " + hb.getTitle() + ", type: " + hb.getType() + ", intent: " + intent);
				if (intent == null) {
					continue;
				}
				Button b = new Button(this);
				b.setText(hb.getTitle());
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// built again, so lists such as the favourites are current
						Global.startActivityForType(ConferenceHomeActivity.this, hb.getType());
					}
				});
				holder.addView(b);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		addButtons();
		// After a long pause the splash is shown again, or the data is refreshed.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
