/*
 * Loads an operation configuration from a property-list file and schedules or cancels reminder
 * alarms for operations. The configuration is read from the project's storage folder when the file
 * exists there, otherwise from a raw resource of the same name. A reminder is set for 9:00 on the
 * surgery date shifted by the operation's offsets, and it starts ReminderService. addReminder and
 * removeReminder build the same intent with the operation id as request code, so removal matches
 * the pending alarm.
 */
package com.aldadex.general.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.reminderService.ReminderService;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.plist.PListHandler;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.File;
import java.io.InputStream;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class PatientHelper {
	
	private static final boolean DEBUG = true;
	
	/**
	 * Returns null when neither the stored file nor a raw resource is found, or when the plist has
	 * no root. A root that isn't a dictionary makes the cast throw ClassCastException.
	 */
	public static OperationConfig getOperationConfig(String fileName, String projectName, Global appState) {
        
    
        if (DEBUG) {
            System.out.println("getOperationList(), fileName: " + fileName);
        }

        File f = new File(appState.getStoragePath(projectName), fileName);

        PListHandler pHandler = null;

        if (f.exists()) {
            pHandler = new PListHandler(f, appState);
        } else {

            int id = appState.getResourceIDFromRaw(fileName);

            if (DEBUG) {
                System.out.println("id: " + id);
            }

            // A zero id is treated as no resource found.
            if (id != 0) {
                InputStream is = appState.getResources().openRawResource(id);
                pHandler = new PListHandler(is, appState);
            }
        }
    
        if (DEBUG)
            System.out.println("getOperationList(), pHandler: " + pHandler);
    
        NSObject rootNode = null;
        NSDictionary dic = null;
    
        if (pHandler != null) {

            rootNode = pHandler.getRootNode();

            if (rootNode != null) {

                dic = (NSDictionary) rootNode;
                return new OperationConfig(dic);
            }
        }
        
        return null;
    }
	
	public static void addReminder(DateTime surgeryDate, OperationConfig oc, Operation op, Global appState) {
        
        if (DEBUG)
            System.out.print("addReminder()");

        LocalDateTime lDate = new LocalDateTime(surgeryDate);

        // adding the operation's days, months and years to the date
        if (op.getDayPlus() > 0) {
            // Offsets apply in the order days, months, years, and only when positive. The order
            // matters at month ends: Jan 30 plus one day is Jan 31, and adding one month then
            // clamps it to Feb 28 in a non-leap year.
            lDate = lDate.plusDays(op.getDayPlus());
        }
        if (op.getMonthPlus() > 0) {
            lDate = lDate.plusMonths(op.getMonthPlus());
        }
        if (op.getYearPlus() > 0) {
            lDate = lDate.plusYears(op.getYearPlus());
        }

        // The time of day is replaced by 9:00 in the default time zone.
        DateTime dx = new DateTime(lDate.getYear(),
            lDate.getMonthOfYear(),
            lDate.getDayOfMonth(),
            9, 0);

        // Past dates schedule nothing and are only logged.
        if (!dx.isBeforeNow()) {
            long newTime = dx.getMillis();

            AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appState, ReminderService.class);
            intent.putExtra("id", op.getId());
            intent.putExtra("title", op.getTitle());
            intent.putExtra("content", "");
            intent.putExtra("project", appState.getProjectName());
            intent.putExtra("info_list", oc.getInfoPlistName());
            intent.putExtra("info_id", op.getInfoId());

            // FLAG_UPDATE_CURRENT lets a repeat call for the same operation id reuse the pending
            // intent with fresh extras, so rescheduling replaces an alarm rather than adding one.
            PendingIntent sender = PendingIntent.getService(appState, op.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // An RTC alarm does not wake the device; it is delivered once the device is awake.
            am.set(AlarmManager.RTC, newTime, sender);

            if (DEBUG)
                System.out.println("---addReminder(), id: " + op.getId() + ", added: " + dx);

        } else {

            if (DEBUG)
                System.out.println(" - was before now: " + dx);

        }
    }
	
	public static void removeReminder(Global appState, OperationConfig oc, Operation op) {
        Intent intent = new Intent(appState, ReminderService.class);

        intent.putExtra("id", op.getId());
        intent.putExtra("title", op.getTitle());
        intent.putExtra("content", "");
        intent.putExtra("project", appState.getProjectName());
        intent.putExtra("info_list", oc.getInfoPlistName());
        intent.putExtra("info_id", op.getInfoId());

        // Extras take no part in matching, so the operation id as request code, plus the same
        // service target, finds the intent made by addReminder.
        PendingIntent sender = PendingIntent.getService(appState, op.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
        if (DEBUG) {
            System.out.println("---removeReminder(), removed: " + op.getId());
        }
    }

}
