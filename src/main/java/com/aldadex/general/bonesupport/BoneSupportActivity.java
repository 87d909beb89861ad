/*
 * Shows a step countdown kept in a shared Monitor, which comes from the application object, and
 * lets the user start or stop it. Start registers this screen as the monitor's listener, schedules
 * local reminders and starts the count thread. Stop does the reverse and marks the monitor as not
 * running. Each tick is posted to the UI thread before the views change. onResume registers again
 * and restarts the thread while the run is still in time. onPause stops the thread and drops every
 * listener, so no tick reaches a paused screen.
 */
package com.aldadex.general.bonesupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import org.joda.time.LocalDateTime;

/**
 * The bone-support cement timer: the current step and the seconds left in it. The button starts a
 * run (with a local reminder per step) or stops it; a run still in time resumes when the screen
 * comes back.
 */
public class BoneSupportActivity extends SlidingMenuActivity implements Monitor.Listener {

	private Global appState;
	private Monitor monitor;
	private TextView step;
	private TextView seconds;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonesupport_view);
		appState = (Global) getApplicationContext();
		monitor = appState.getMonitor();
		getIntent().setAction(Intent.ACTION_VIEW);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle("");
		step = (TextView) findViewById(R.id.bonesupport_step);
		seconds = (TextView) findViewById(R.id.bonesupport_seconds);
		button = (Button) findViewById(R.id.bonesupport_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked before anything is toggled, so a tap inside a run stops it and any other
				// tap starts a new one.
				if (isRunning()) {
					appState.stopCountThread();
					monitor.setCounterRunning(false);
					BSHelper.removeLocalReminders(appState);
				} else {
					monitor.registerListener(BoneSupportActivity.this);
					BSHelper.addLocalReminders(appState);
					appState.startCountThread();
				}
				show(monitor.getCurrentState(), monitor.getCurrentStepSeconds(), !isRunning());
			}
		});
	}

	/** A run is in time while its stored start plus the whole timer is ahead. */
	private boolean isRunning() {
		// Example: with a start of 10:00:00 and a total of 300 s, the run counts as in time until
		// 10:05:00. The long total is cast to int for plusSeconds.
		return monitor.getStartDate().plusSeconds((int) BSHelper.getTotalTimerSeconds()).isAfter(new LocalDateTime());
	}

	private void show(Monitor.STEP state, long secondsLeft, boolean running) {
		step.setText(state.title);
		step.setBackgroundColor(state.color);
		seconds.setText(secondsLeft + " s");
		// The button reads stop only while running and not yet at stepDone; the last step offers
		// start again.
		button.setText(running && state != Monitor.STEP.stepDone ? R.string.bonesupport_stop : R.string.bonesupport_start);
	}

	/**
	 * Called by the monitor with the seconds left in the current step. The state is read on the
	 * calling thread and captured, so the posted runnable shows the matching pair.
	 */
	public void onCountUpReceived(final long secondsLeft) {
		final Monitor.STEP state = monitor.getCurrentState();
		runOnUiThread(new Runnable() {
			public void run() {
				show(state, secondsLeft, true);
			}
		});
	}

	public void onStateChanged(Monitor.STEP state) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered before the thread restarts, so the first tick already reaches this screen.
		monitor.registerListener(this);
		if (isRunning()) appState.startCountThread();
		show(monitor.getCurrentState(), monitor.getCurrentStepSeconds(), isRunning());
	}

	@Override
	public void onPause() {
		// The thread stops before the listeners are removed, so a tick in between still finds a
		// listener.
		appState.stopCountThread();
		monitor.removeListeners();
		super.onPause();
	}
}
