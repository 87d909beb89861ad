/*
 * Tests the bonesupport monitor's timed steps, both through its screen with scheduled alarms and
 * directly by counting seconds. The first test starts and stops a run and resumes one from a
 * stored start date. The second registers a listener and advances the count by hand to record the
 * order of steps.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CementTimerTest {

	@Test
	public void theTimerRunsFromTheScreenWithAReminderPerStepAndResumesARunStillInTime() throws Exception {
		AppHost.start();
		AppHost.waitFor(3000);
		Global g = Global.getAppState();
		AppHost.launch(Global.getIntentForType(AppHost.current(), "bonesupport"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Start"));
		AlarmManager am = (AlarmManager) g.getSystemService(Context.ALARM_SERVICE);
		// Start schedules six alarms, and Stop below cancels all of them.
		assertEquals(6, shadowOf(am).getScheduledAlarms().size());
		// After 6.5 s the displayed step has moved from Mix to Wait.
		AppHost.waitFor(6500);
		assertEquals("Wait", ((TextView) AppHost.find("bonesupport_step")).getText().toString());
		AppHost.tap(AppHost.find("Stop"));
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// a run started 12 s ago (the screen was left) goes on in its third step
		g.getMonitor().addStartDate(new LocalDateTime().minusSeconds(12));
		// Recreating and relaunching the screen makes it pick up the stored start date instead of
		// starting a new run.
		AppHost.current().recreate();
		AppHost.launch(Global.getIntentForType(AppHost.current(), "bonesupport"));
		AppHost.waitFor(1500);
		assertEquals("Inject", ((TextView) AppHost.find("bonesupport_step")).getText().toString());
		// Stops the counting thread so it does not run on after the test.
		g.stopCountThread();
	}

	@Test
	public void eachSecondAdvancesTheStepsInOrderUntilDrillingEndsTheRun() {
		AppHost.start();
		Monitor m = Global.getAppState().getMonitor();
		final ArrayList<String> steps = new ArrayList<String>();
		m.start();
		m.registerListener(new Monitor.Listener() {
			public void onCountUpReceived(long secondsLeft) {
			}

			public void onStateChanged(Monitor.STEP state) {
				steps.add(state.title);
			}
		});
		// Thirty manual counts stand for thirty seconds, enough to pass all seven steps. Once
		// Drilling is reported, the state returns to stepUndefined, ending the run.
		for (int i = 0; i < 30; i++) m.increaseCount();
		assertEquals("[Mix, Wait, Inject, Wait, Mold, Wait, Drilling]", steps.toString());
		assertEquals(Monitor.STEP.stepUndefined, m.getCurrentState());
	}
}
