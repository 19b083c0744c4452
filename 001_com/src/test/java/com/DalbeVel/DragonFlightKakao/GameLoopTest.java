/*
 * Drives MainActivity through Robolectric and checks what reaches the native engine: lifecycle
 * calls, the wake lock, the back key, multi-touch events and the renderer's call order. Each test
 * starts the app through Game, waits for nativeResume() where the GL side is involved, clears the
 * call record and then compares the recorded calls in order. Calls made on other threads are
 * awaited with Game.await rather than asserted at once.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Collections;

import stubs.Engine;

/** Start and lifecycle, touch input and the renderer. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

    @Test
    public void lifecycleReachesTheEngineAndHoldsTheWakeLockWhileResumed() {
        // Sets a landscape 640x360 dp screen before start; the assertion below still expects the
        // renderer's width to be under its height.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        // The launch intent carries a URL in its data, and GetUrlParameter is expected to return
        // it unchanged.
        ActivityController<MainActivity> controller = Game.start(Game.launchIntent().setData(Uri.parse("kakao123://exec?room=7")));
        MainActivity activity = controller.get();
        DemoGLSurfaceView view = (DemoGLSurfaceView) shadowOf(activity).getContentView();
        Application app = RuntimeEnvironment.getApplication();
        // Taken right after start, so it is the lock created during startup; the later checks
        // watch this same object being released and held again.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        assertTrue(view.mRenderer.m_w < view.mRenderer.m_h);
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(i -> "com.google.android.c2dm.intent.REGISTER".equals(i.getAction())));
        Game.awaitCall("nativeResume()");
        assertTrue(wakeLock.isHeld());
        assertEquals("kakao123://exec?room=7", MainActivity.GetUrlParameter());

        // Pausing must switch rendering to on-demand at once on the main thread, while the native
        // pause and the lock release happen later and are awaited.
        controller.pause();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        Game.awaitCall("nativePause()");
        Game.await(() -> !wakeLock.isHeld());

        // Clearing first makes the next awaitCall wait for a fresh nativeResume() instead of
        // matching the one from startup.
        Engine.clear();
        controller.resume();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        Game.awaitCall("nativeResume()");
        Game.await(wakeLock::isHeld);

        // onKeyDown is expected to report the back key as handled and pass it to the engine right
        // away, so no wait follows.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Engine.calls().contains("nativeOnPressBackButton()"));

        // After destroy, the billing connection kept in MainActivity.m_serviceConnection is
        // expected among the unbound connections.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(MainActivity.m_serviceConnection));
    }

    /**
     * Builds a MotionEvent from triples of pointer id, x and y: touch(ACTION_MOVE, 0, 11, 21, 5,
     * 31, 41) makes two pointers, id 0 at (11, 21) and id 5 at (31, 41). Values left over when the
     * length is not a multiple of three are ignored.
     */
    private static MotionEvent touch(int action, float... idXY) {
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) idXY[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[3 * i + 1];
            coords[i].y = idXY[3 * i + 2];
        }
        // Only the action, pointer count, properties and coords matter here; times, meta state and
        // device fields are zero and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithPointerIdsAndCoordinates() {
        DemoGLSurfaceView view = (DemoGLSurfaceView) shadowOf(Game.start()).getContentView();
        Game.awaitCall("nativeResume()");
        Engine.clear();

        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        // The shift puts 1 in the action's pointer-index bits, so the event says the pointer at
        // index 1, id 5, went down; only that pointer is expected to give nativeTouchDown.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 5, 30, 40));
        // A move reports every pointer, giving one nativeTouchMove per id.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 5, 31, 41));
        // Pointer-up at index 1 lifts id 5 only, at its coordinates in this event, (32, 42).
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 11, 21, 5, 32, 42));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22));

        // Five events give six calls because the move carries two pointers; the list is then
        // compared in order.
        Game.await(() -> Engine.calls().size() == 6);
        assertEquals(Arrays.asList("nativeTouchDown(0, 10.0, 20.0)", "nativeTouchDown(5, 30.0, 40.0)",
                "nativeTouchMove(0, 11.0, 21.0)", "nativeTouchMove(5, 31.0, 41.0)",
                "nativeTouchUp(5, 32.0, 42.0)", "nativeTouchUp(0, 12.0, 22.0)"), Engine.calls());
    }

    @Test
    public void cancelLiftsEveryPointerHeld() {
        DemoGLSurfaceView view = (DemoGLSurfaceView) shadowOf(Game.start()).getContentView();
        Game.awaitCall("nativeResume()");
        Engine.clear();

        // A cancel holding two pointers, id 0 at (1, 2) and id 3 at (4, 5), is expected to lift
        // each as a touch up.
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 1, 2, 3, 4, 5));

        Game.await(() -> Engine.calls().size() == 2);
        assertEquals(Arrays.asList("nativeTouchUp(0, 1.0, 2.0)", "nativeTouchUp(3, 4.0, 5.0)"), Engine.calls());
    }

    @Test
    public void rendererInitsResizesRendersAndIsDoneOnceAfterTheEnd() {
        DemoGLSurfaceView view = (DemoGLSurfaceView) shadowOf(Game.start()).getContentView();
        DemoRenderer renderer = view.mRenderer;
        // Set before onSurfaceCreated, so nativeInit is expected to receive 480x800 rather than
        // the size passed to onSurfaceChanged.
        renderer.SetSize(480, 800);
        Engine.clear();

        // The GL callbacks are called directly on the test thread with null GL objects, so the
        // calls are recorded in order without waiting.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        // Once ms_isAlive is false, three more frames must give a single nativeDone() and no
        // further nativeRender().
        DemoRenderer.ms_isAlive = false;
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        assertEquals(Arrays.asList("nativeInit(480, 800, " + MainActivity.m_apkPath + ")", "nativeResize(720, 1280)",
                "nativeRender()", "nativeDone()"), Engine.calls());
        assertFalse(MainActivity.m_apkPath.isEmpty());
        assertEquals(1, Collections.frequency(Engine.calls(), "nativeDone()"));

        // The static render switches act on the same view the activity shows.
        MainActivity.StopRendering();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        MainActivity.StartRendering();
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        // ExitApp is expected to kill the current process, which Robolectric records instead of
        // ending the test run.
        MainActivity.ExitApp();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
