/*
 * Turns an alarm broadcast into a notification for the app named in its extras, unless that app is
 * in the foreground. Package and display names come from intent extras and the text from
 * "alarm_message"; the icon is the drawable named "icon" in that package. Text is split into lines
 * for an inbox-style notification, and tapping brings the package's launch activity forward.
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
import java.util.StringTokenizer;

public class NFCAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Moderato", "Broadcast Received");

        String applicationPackageName = intent.getStringExtra("ApplicationPackageName");
        String applicationName = intent.getStringExtra("ApplicationName");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only a foreground process of the target app counts; the list may be null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        // Returning skips the notification; names are compared case-insensitively.
        if(processes != null)
            for(ActivityManager.RunningAppProcessInfo process : processes)
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equalsIgnoreCase(applicationPackageName))
                    return;

        // getIdentifier gives 0 when the package has no drawable named "icon".
        int icon = context.getResources().getIdentifier("icon", "drawable", applicationPackageName);
        long when = System.currentTimeMillis();
        String title = applicationName;

        Bundle b = intent.getExtras();
        String message = b.getString("alarm_message");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setContentTitle(title).setContentText(message).setTicker(message);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);

        // Empty lines are dropped, and the first line replaces the full-text ticker set above.
        StringTokenizer st = new StringTokenizer(message, "\n");
        int steps = 1;
        while (st.hasMoreElements()) {
            String msg = st.nextElement().toString();

            inboxStyle.addLine(msg);

            if (steps == 1) {
                mBuilder.setTicker(msg);
                steps += 1;
            }
        }

        mBuilder.setAutoCancel(true);

        String launchClassName = context.getPackageManager()
                .getLaunchIntentForPackage(applicationPackageName).getComponent().getClassName();
        Class<?> launchClass = null;

        try {
            // Class.forName resolves through this receiver's class loader, so the launch class
            // must load here; otherwise nothing is shown.
            launchClass = Class.forName(launchClassName);
        }
        catch(ClassNotFoundException e) {
            Log.e("Moderato", "Cannot find launch class");
            return;
        }

        Intent newintent = new Intent(context, launchClass);
        // Together these bring a running activity instance forward instead of stacking a new copy
        // on top.
        newintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm notification share one
        // PendingIntent, updated in place, while notification ids still differ.
        PendingIntent content = PendingIntent.getActivity(context, 0, newintent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(content);
        mBuilder.setStyle(inboxStyle);

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify((int)when, mBuilder.build());
    }
}
