/*
 * Shows a scheduled local notification when an alarm broadcast arrives, unless the scheduling
 * app's process is already in the foreground. It reads the package name, app name and message from
 * the intent extras. It then builds an auto-cancelling notification whose tap reopens that
 * package's launch activity, and posts it through NotificationManager.
 */
package com.DalbeVel.NFCommon;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

/**
 * Posts the scheduled local notification, unless the app that scheduled it is already in the
 * foreground.
 */
public class NFCAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("Moderato", "Broadcast Received");

		// These extras are filled in by NFCommonLocalPush.PushLocalNotification when the alarm is
		// scheduled.
		String applicationPackageName = intent.getStringExtra("ApplicationPackageName");
		String applicationName = intent.getStringExtra("ApplicationName");
		
		// For checking whether the app's process is in the foreground; the list may be null.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

	    // Returns with no notification when a foreground process's name matches the package name,
	    // ignoring case.
	    if (processes != null)
	        for (ActivityManager.RunningAppProcessInfo process : processes)
	            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                    && process.processName.equalsIgnoreCase(applicationPackageName))
	                return;

	    // Looks up a drawable named "icon" in the resources of the app that scheduled the alarm.
	    int icon = context.getResources().getIdentifier("icon", "drawable",applicationPackageName);
		long when = System.currentTimeMillis();
		String title = applicationName;
		
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("alarm_message");

	    // make notification
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(context)
			    .setSmallIcon(icon)
			    .setContentTitle(title)
			    .setContentText(message)
			    .setTicker(message);
		
		mBuilder.setAutoCancel(true);

		// The launch intent's class name is used to build a fresh explicit intent, and only these
		// flags are added to it.
		Intent launchActivity = context.getPackageManager().getLaunchIntentForPackage(applicationPackageName);
		String launchActivityName = launchActivity.getComponent().getClassName();
		Log.e("Moderato", "launchActivityName " + launchActivityName);
		Log.e("Moderato", "launchActivityAction " + launchActivity.getAction());
		Log.e("Moderato", "launchActivityFlag " + launchActivity.getFlags());

	    Class<?> launchClass;
	    try {
		    launchClass = Class.forName(launchActivityName);
		}
	    catch (ClassNotFoundException e) {
	    	Log.e("Moderato", "Cannot find launch class");
	    	return;
		}
	    
		Intent newintent = new Intent(context, launchClass);
		// Reorder-to-front together with single-top brings an existing instance of the activity
		// forward instead of stacking a new copy.
		newintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Log.e("Moderato", "newintentName " + newintent.getComponent().getClassName());
		Log.e("Moderato", "newintentAction " + newintent.getAction());
		Log.e("Moderato", "newintentFlag " + newintent.getFlags());
		
		// Every notification uses request code 0, so with FLAG_UPDATE_CURRENT they all share and
		// update one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newintent, PendingIntent.FLAG_UPDATE_CURRENT );
		mBuilder.setContentIntent(contentIntent);
		
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The int cast of the current millisecond time serves as the notification id, so
        // successive notifications get different ids and do not replace one another.
        mNotificationManager.notify((int) when, mBuilder.build());
	}
}
