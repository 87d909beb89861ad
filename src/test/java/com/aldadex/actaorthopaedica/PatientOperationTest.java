/*
 * Exercises the surgery reminder screen. Choosing a surgery date schedules one alarm per follow-up
 * activity, an alarm's saved intent drives ReminderService into a notification, and the toggle
 * cancels the alarms. The second test builds rows through the list adapter directly, checking that
 * a recycled row clears its date text when its activity has no offset. The surgery date is
 * computed from today, so every reminder time lies in the future.
 */
package com.aldadex.actaorthopaedica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.reminderService.ReminderService;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class PatientOperationTest {

	@Test
	public void remindersFallOnTheSurgeryDatePlusEachActivitysOffsetAndShowTheirTitle() throws Exception {
		// Starts the app and waits 3 s, then launches the operation screen from the current
		// activity.
		AppHost.start();
		AppHost.waitFor(3000);
		AppHost.launch(Global.getIntentForType(AppHost.current(), "operation"));
		AppHost.follow();
		AppHost.tap(AppHost.find("Ange datum"));
		// The picker's month is zero-based, hence getMonthOfYear() - 1 on the next lines.
		LocalDate surgery = new LocalDate().plusDays(2);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(surgery.getYear(), surgery.getMonthOfYear() - 1, surgery.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date callback, which raises a confirmation dialog. Its positive button
		// is pressed and the looper idled again before the alarms are read.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Global g = Global.getAppState();
		AlarmManager am = (AlarmManager) g.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm a : alarms) times.add(a.getTriggerAtMs());
		// Each reminder falls at 09:00 on the surgery date plus its offset. For surgery on day D
		// the alarms are D+14 days, D+3 months and D+1 year, each at 09:00. All three exact
		// millisecond values must be scheduled.
		DateTime nine = surgery.toDateTime(new org.joda.time.LocalTime(9, 0));
		assertEquals(3, times.size());
		assertTrue(times.contains(nine.plusDays(14).getMillis()));
		assertTrue(times.contains(nine.plusMonths(3).getMillis()));
		assertTrue(times.contains(nine.plusYears(1).getMillis()));

		// the alarm starts the reminder service, which shows the activity's title
		Robolectric.buildService(ReminderService.class, shadowOf(alarms.get(0).operation).getSavedIntent()).create().startCommand(0, 1);
		// The first alarm's saved intent is replayed into a freshly built service. Alarm order is
		// not assumed, so the notification title may be any one of the three activity titles.
		Notification n = shadowOf((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertTrue(shadowOf(n).getContentTitle().toString().matches("Stygnborttagning|Återbesök|Röntgenkontroll"));

		// turning reminders off cancels them
		Switch toggle = (Switch) AppHost.find("operation_reminder_cell_toggle");
		toggle.setChecked(false);
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void anActivityWithoutOffsetsShowsNoDateInARowRecycledFromOneWithAnOffset() throws Exception {
		// The config carried in the home screen's operation intent is changed before the launch.
		Intent i = Global.getIntentForType(AppHost.home(), "operation");
		OperationConfig oc = (OperationConfig) i.getSerializableExtra(OperationListView.OPERATION_CONFIG);
		// An operation built from a dictionary holding only a title has no offsets, so its row has
		// no date to show.
		NSDictionary op = new NSDictionary();
		op.put("title", "Operation");
		oc.getOperations().add(new Operation(op));
		AppHost.launch(i.putExtra(OperationListView.OPERATION_CONFIG, oc));
		StickyListHeadersListView list = (StickyListHeadersListView) AppHost.find("operation_list_view_list");
		View row = list.getAdapter().getView(1, null, list); // Stygnborttagning: "+14 dagar"
		// The row built for position 1 is passed back as convertView for position 4. The date text
		// must be reset to empty, not keep "+14 dagar".
		row = list.getAdapter().getView(4, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.operation_cell_date)).getText().toString());
	}
}
