package com.syrodor.syrodor.google.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	public static void generateNotification(Context context, String message,
			int notificaionCount) {
		String title = context.getString(R.string.app_name);
		int icon = R.drawable.ic_notification;
		long when = System.currentTimeMillis();
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, DrawerActivity.class);
		notificationIntent.putExtra("isGcm", true);
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
				.setNumber(notificaionCount).setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Use default vibration
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);

	}

}
