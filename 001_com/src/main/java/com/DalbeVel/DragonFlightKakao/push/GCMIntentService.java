/*
 * Receives GCM callbacks and turns pushed messages into status-bar notifications. Registration
 * results are posted through a Handler to GCMManager, which forwards the token and notifies
 * listeners, while errors are only logged. onMessage logs every extra, stores the service in a
 * static field and then calls the static generateNotification, which builds an inbox-style
 * notification that opens MainActivity when tapped.
 */
package com.DalbeVel.DragonFlightKakao.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.DalbeVel.DragonFlightKakao.MainActivity;
import com.DalbeVel.DragonFlightKakao.R;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Set;
import java.util.StringTokenizer;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Created with the service, so it posts to the thread that constructs the service (the main
     * thread for an Android service), not the worker thread that delivers GCM callbacks.
     */
    private Handler handler = new Handler();

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        // 핸들러를 통해 동일한 쓰레드 컨텍스트로 전환한다.
        handler.post(new Runnable() {

            @Override
            public void run() {
                GCMManager.getInstance().registerKakaoPush(context, registrationId);
            }
        });
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                GCMManager.getInstance().unregisterKakaoPush(context, registrationId);
            }
        });
    }

    @Override
    protected void onError(final Context context, final String errorId) {
        // Errors are only logged; no listener is told and nothing is retried here.
        Log.i("Moderato", "Received error: " + errorId);
    }

    /**
     * Set by onMessage before each notification so the static generateNotification has a Context
     * for the builder and its PendingIntent.
     */
    private static GCMIntentService ms_this;

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        // Pushes without a "message" extra are dropped with no logging and no notification.
        if (null != message) {
            Bundle bundle = intent.getExtras();
            Set<String> keys = bundle.keySet();
            Log.i("Moderato", "==========================================================");
            for (String key : keys) {
                Log.i("Moderato", key + " : " + bundle.getString(key));
            }
            Log.i("Moderato", "==========================================================");

            // Must run before generateNotification, which reads ms_this.
            ms_this = this;

            // notifies user
            generateNotification(context, message);
        }
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(final Context context, final String message) {
        long when = System.currentTimeMillis();
        String title = context.getString(R.string.app_name);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ms_this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);

        // Text splits on newlines and empty lines are dropped, so "Score\n\nNew stage" adds two
        // inbox lines.
        StringTokenizer st = new StringTokenizer(message, "\n");
        int steps = 1;
        while (st.hasMoreElements()) {
            String msg = st.nextElement().toString();

            inboxStyle.addLine(msg);

            // Only the first line becomes the ticker; steps is 2 after it and never reset.
            if (steps == 1) {
                mBuilder.setTicker(msg);
                steps += 1;
            }
        }

        mBuilder.setAutoCancel(true);

        Intent intent = new Intent(ms_this, MainActivity.class);
        // The current time cut to int is both this request code and the notification id below, so
        // each push adds a notification rather than replacing the last.
        PendingIntent content = PendingIntent.getActivity(ms_this, (int) when, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(content);
        mBuilder.setStyle(inboxStyle);

        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) when, mBuilder.build());
    }

}
