/*
 * Robolectric tests of the app's push paths. GCM broadcasts go through pushService, which checks
 * that the broadcast started GCMIntentService and then runs that service on the delivered intent.
 * Local pushes are checked as alarms in ShadowAlarmManager, which fireWhileTheAppIs then fires.
 * Before each test, start starts the game and adds listener to the GCMManager singleton, and stop
 * removes it again so the singleton does not keep a finished test's list. Engine.calls() shows
 * what reached the native engine, and assertShows checks a posted notification's title, ticker,
 * inbox lines and target activity.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.DalbeVel.DragonFlightKakao.push.GCMIntentService;
import com.DalbeVel.DragonFlightKakao.push.GCMManager;
import com.DalbeVel.NFCommon.NFCAlarmReceiver;
import com.DalbeVel.NFCommon.NFCommonLocalPush;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Engine;

/** GCM registration and messages, local push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> heard = new ArrayList<Boolean>();
    /**
     * heard::add records each status value the listener receives, in order. register waits for
     * true, and the unregistered test waits for false.
     */
    private final GCMManager.IStatusListener listener = heard::add;
    private NotificationManager notifications;

    @Before
    public void start() {
        Game.start();
        GCMManager.getInstance().addListener(listener);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        GCMManager.getInstance().removeListener(listener);
    }

    /** The push service's broadcast reaches GCMReceiver, which starts GCMIntentService on it. */
    private void pushService(String action, String extra, String value) {
        // The count taken before sending lets the assertions below prove that this one broadcast
        // started exactly one more service.
        int started = shadowOf(app).getAllStartedServices().size();
        // The app's package name is added as the category, as the push service's broadcasts carry
        // it.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(extra, value));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver has
        // run and started the service.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        Intent handed = services.get(services.size() - 1);
        assertEquals(started + 1, services.size());
        assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built on the
        // handed intent and startCommand (flags 0, start id 1) drives its handling.
        Robolectric.buildService(GCMIntentService.class, handed).create().startCommand(0, 1);
    }

    private void register() {
        // A REGISTRATION answer with registration_id reg-123 stands for a successful registration;
        // the helper returns only once the listener has heard true.
        pushService("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-123");
        Game.await(() -> heard.contains(true));
    }

    @Test
    public void registrationIdReachesTheEngineAndMarksItRegistered() {
        register();
        assertTrue(Engine.calls().contains("nativeOnReceivePushToken(reg-123)"));
        // The base service stores the id in the registrar's preferences, but it never sets the
        // server mark, so the mark checked next must come from the app's own handling.
        assertEquals("reg-123", GCMRegistrar.getRegistrationId(app));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void storedIdIsHandedOnOnlyWhenNotRegisteredOnTheServer() {
        register();
        Engine.clear();
        int started = shadowOf(app).getAllStartedServices().size();
        // With the id stored and the server mark set, register(app, false) must start no service
        // and pass nothing to the engine.
        GCMManager.getInstance().register(app, false);
        assertEquals(started, shadowOf(app).getAllStartedServices().size());
        assertTrue(Engine.calls().isEmpty());

        // Clearing only the mark is enough to make register hand the stored id reg-123 to the
        // engine once.
        GCMRegistrar.setRegisteredOnServer(app, false);
        GCMManager.getInstance().register(app, false);
        assertEquals(Arrays.asList("nativeOnReceivePushToken(reg-123)"), Engine.calls());
    }

    @Test
    public void unregisteredAnswerClearsTheMarkAndAnErrorIsOnlyLogged() {
        register();
        // The error answer comes between registration and unregistration and must change neither
        // the mark nor what the listener hears. That is why heard ends as exactly true, false.
        pushService("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        pushService("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.DalbeVel.DragonFlightKakao");
        Game.await(() -> heard.contains(false));
        assertEquals(Arrays.asList(true, false), heard);
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    private Notification onlyNotification() {
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static void assertShows(Notification notification, String... lines) {
        // The first line of the message must be the ticker, and all lines must become the inbox
        // lines. So "Event starts\nDouble gold" gives ticker "Event starts" and the two lines in
        // order.
        assertEquals("Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(lines[0], notification.tickerText.toString());
        assertArrayEquals(lines, Arrays.stream(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).map(CharSequence::toString).toArray());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageBecomesAnInboxNotificationAndNoMessageNone() {
        // A RECEIVE without a message extra must post nothing; onlyNotification below confirms
        // this by finding a single notification after both broadcasts.
        pushService("com.google.android.c2dm.intent.RECEIVE", "other", "x");
        pushService("com.google.android.c2dm.intent.RECEIVE", "message", "Event starts\nDouble gold");
        Game.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertShows(onlyNotification(), "Event starts", "Double gold");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localPushIsAnAlarmThatTheSameIdReplacesAndCancelRemoves() {
        // now is read before scheduling, so a 120-second delay must put the trigger at or after
        // now+120000 ms; the 10-second window leaves room for the test's own run time.
        long now = System.currentTimeMillis();
        assertEquals(1, NFCommonLocalPush.PushLocalNotification(app, "Energy full", 60, 5));
        // Both calls use id 5, so the second replaces the first. One alarm remains, with the
        // second message and the 120-second delay.
        assertEquals(1, NFCommonLocalPush.PushLocalNotification(app, "Energy full\nCome back", 120, 5));
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 120000 && alarm.triggerAtTime < now + 130000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NFCAlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Energy full\nCome back", intent.getStringExtra("alarm_message"));
        assertEquals(app.getPackageName(), intent.getStringExtra("ApplicationPackageName"));
        assertEquals("Game", intent.getStringExtra("ApplicationName"));

        // Cancelling id 5 reports 1 and leaves no scheduled alarm.
        assertEquals(1, NFCommonLocalPush.CancelLocalNotification(app, 5));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * Fakes what the activity manager reports: one task per given package, with its top activity
     * in that package, and this app's process at the given importance. It then schedules id 9 with
     * zero delay, fires that alarm and idles the main looper so the receiver runs.
     */
    private void fireWhileTheAppIs(int importance, String... taskPackages) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        for (String taskPackage : taskPackages) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(taskPackage, taskPackage + ".Home");
            tasks.add(task);
        }
        shadowOf(am).setTasks(tasks);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        NFCommonLocalPush.PushLocalNotification(app, "Energy full\nCome back", 0, 9);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmNotifiesWhileTheAppsOwnTaskIsInTheBackground() {
        fireWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, app.getPackageName());
        Notification notification = onlyNotification();
        assertShows(notification, "Energy full", "Come back");
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void firedAlarmNotifiesOnceTheAppsTaskIsGone() {
        // With no task of the app's package listed, a cached process must still get its
        // notification.
        fireWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void firedAlarmPostsNothingWhileTheAppIsOnTop() {
        // Foreground importance with the app's own task on top is the case where nothing may be
        // posted.
        fireWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, app.getPackageName());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
