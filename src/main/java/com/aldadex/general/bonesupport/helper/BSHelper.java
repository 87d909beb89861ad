/*
 * Holds the fixed step order and the timing helpers built on it: the total run length and one
 * system alarm per step transition. Alarms target ReminderService and use each step's id as the
 * request code. That lets removeLocalReminders rebuild the same PendingIntents to cancel what
 * addLocalReminders scheduled. Monitor and Counter read stepList and getTotalTimerSeconds for
 * their second-to-step arithmetic.
 */
package com.aldadex.general.bonesupport.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.reminderService.ReminderService;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDateTime;

public class BSHelper {

    private static String TAG = "BSHelper";
    /**
     * The list order is the run order, and each step's id equals its index here; Monitor's sumList
     * and getNextStateFromStep index this list by id. stepUndefined is left out.
     */
    public static final ArrayList<Monitor.STEP> stepList = new ArrayList<Monitor.STEP>(Arrays.asList(
            Monitor.STEP.stepMix,
            Monitor.STEP.stepMixWait,
            Monitor.STEP.stepInject,
            Monitor.STEP.stepInjectWait,
            Monitor.STEP.stepMold,
            Monitor.STEP.stepMoldWait,
            Monitor.STEP.stepDone));

    public static void addLocalReminders(Global appState) {
        Log.d(TAG, "addLocalReminders()");
        LocalDateTime now = new LocalDateTime();
        LocalDateTime remindTime = new LocalDateTime(now);
        int sdk = Build.VERSION.SDK_INT;
        // Starts at 1 because the first step begins now and needs no reminder, so six alarms are
        // set. With every duration at 5 s, stepMixWait fires at now+5 s and stepDone at now+30 s.
        for (int i=1; i < stepList.size(); i++) {
            Monitor.STEP step = stepList.get(i);
            Monitor.STEP prevStep = stepList.get(i-1);

            // Each step starts when the previous one has run its full duration
            remindTime = remindTime.plusSeconds(prevStep.durationInSec);

            Log.d(TAG, "addLocalReminders, remind time: " + remindTime);

            long when = remindTime.toDate().getTime();

            AlarmManager alarmManager = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appState, ReminderService.class);
            intent.putExtra("id", step.id);
            intent.putExtra("title", step.title);
            intent.putExtra("content", "");
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, and
            // setting an alarm for an existing PendingIntent replaces that alarm, so calling this
            // again reschedules rather than duplicates.
            final PendingIntent pendingIntent = PendingIntent.getService(appState, step.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if(sdk < Build.VERSION_CODES.JELLY_BEAN_MR2){
                // RTC uses wall-clock time and does not wake the device.
                alarmManager.set(AlarmManager.RTC, when, pendingIntent);
            }else{
                Log.d(TAG, "addLocalReminders, setExact()");
                alarmManager.setExact(AlarmManager.RTC, when, pendingIntent);
            }
        }
    }

    public static void removeLocalReminders(Global appState) {
        // Uses the same loop range, intent and request codes as addLocalReminders, so each
        // PendingIntent matches the scheduled one; both the alarm and the PendingIntent are then
        // cancelled.
        for (int i=1; i < stepList.size(); i++) {
            Monitor.STEP step = stepList.get(i);
            Intent intent = new Intent(appState, ReminderService.class);
            intent.putExtra("id", step.id);
            intent.putExtra("title", step.title);
            intent.putExtra("content", "");
            PendingIntent sender = PendingIntent.getService(appState, step.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
            sender.cancel();
        }
    }

    /**
     * Sums all seven steps, giving 35 s with the current durations; Counter uses this to decide
     * whether a stored run has already ended.
     */
    public static long getTotalTimerSeconds(){
        long total = 0;
        for (int i=0; i < stepList.size(); i++) {
            Monitor.STEP step = stepList.get(i);
            total += step.durationInSec;
        }
        return total;
    }
}
