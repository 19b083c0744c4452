/*
 * Schedules and cancels local notifications by setting AlarmManager broadcasts aimed at
 * NFCAlarmReceiver, keyed by pushID as the PendingIntent request code. Cancelling works because it
 * rebuilds an intent with the same component and request code as the scheduled one.
 */
package com.DalbeVel.NFCommon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class NFCommonLocalPush {

	public static int PushLocalNotification(Context applicationContext, String message, int delaySecond, int pushID)
	{
		Calendar cal = Calendar.getInstance();
		// For example, delaySecond 60 sets the trigger time one minute after now.
		cal.add(Calendar.SECOND, delaySecond);
		
		Intent intent = new Intent(applicationContext, NFCAlarmReceiver.class);
		intent.putExtra("alarm_message", message);
		
		String applicationPackageName = applicationContext.getPackageName();
		// labelRes is the string resource id of the app's label, which becomes the notification
		// title.
		int stringId = applicationContext.getApplicationInfo().labelRes;
		String applicationName = applicationContext.getString(stringId);
    
		Log.e("Moderato", "ApplicationPackageName " + applicationPackageName);
		Log.e("Moderato", "ApplicationName " + applicationName);
		
		intent.putExtra("ApplicationPackageName", applicationPackageName);
		intent.putExtra("ApplicationName", applicationName);

		// Scheduling again with the same pushID refreshes the extras and replaces the earlier
		// alarm for that PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(applicationContext, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		
		return 1;
	}
	
	public static int CancelLocalNotification(Context applicationContext, int pushID)
	{
		AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(applicationContext, NFCAlarmReceiver.class);
		// Extras are not part of PendingIntent matching, so this finds the alarm set with the same
		// pushID.
		PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(applicationContext, pushID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		try {
			alarmManager.cancel(pendingUpdateIntent);
		} catch (Exception e) {
			Log.e("Moderato", "AlarmManager update was not canceled. " + e.toString());
		}
		
		return 1;
	}
}
