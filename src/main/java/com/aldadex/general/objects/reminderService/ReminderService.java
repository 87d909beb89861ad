package com.aldadex.general.objects.reminderService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.aldadex.general.R;

/**
 * Started by the reminder alarms (PatientHelper's follow-up reminders, BSHelper's timer steps):
 * shows the reminder as a notification with its title and content, one per reminder id.
 */
public class ReminderService extends Service {

	private static final String CHANNEL = "reminders";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
			}
			nm.notify(intent.getIntExtra("id", 0), new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon_note)
					.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("content")).setAutoCancel(true).build());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
