/*
 * Brings the app up under Robolectric for every test class and lets tests wait on work done off
 * the main thread. start resets the engine call record and the renderer's static flags, registers
 * a fresh billing service object to answer the bind intent, builds and sets up MainActivity, then
 * drains the main looper so work posted during startup has run before it returns. await and
 * awaitCall poll a condition while idling the looper, which is how tests observe engine calls made
 * from other threads.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.Engine;
import stubs.PlayBillingService;

/**
 * Starts the app as Android does: the launcher intent from the manifest, the Play billing
 * stand-in bound as the service for MainActivity's BIND intent, the engine stand-in cleared.
 */
final class Game {
    /**
     * Replaced on each start, so a test reads the service object created for its own activity.
     */
    static PlayBillingService billing;

    private Game() {
    }

    static ActivityController<MainActivity> start(Intent launch) {
        Engine.clear();
        // These flags are static and outlive any one activity, and one test sets ms_isAlive to
        // false, so each start resets them before the activity is built.
        DemoRenderer.ms_isAlive = true;
        DemoRenderer.ms_isDestroied = false;
        billing = new PlayBillingService();
        // The binding is keyed on this action and package, so the activity's bind intent must
        // carry both for the registered service to be connected.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // setup runs create, start and resume; idling afterwards runs anything those steps posted
        // to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MainActivity start() {
        return start(launchIntent()).get();
    }

    /**
     * Resolves the launcher activity declared in the manifest; GameLoopTest adds data to this
     * intent to pass a URL in.
     */
    static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs the main looper until the condition holds, as the other threads do their part. */
    static void await(BooleanSupplier condition) {
        // Up to 2000 checks with a 5 ms sleep between them, so roughly ten seconds plus idle time
        // pass before the assertion fails with "timed out".
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 2000);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Interruption becomes a test failure instead of being swallowed, so the loop
                // cannot keep spinning.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Matches the exact recorded text, arguments included, for example
     * "nativeOnFailedToReceiveHttpRequest(9)".
     */
    static void awaitCall(String call) {
        await(() -> Engine.calls().contains(call));
    }
}
