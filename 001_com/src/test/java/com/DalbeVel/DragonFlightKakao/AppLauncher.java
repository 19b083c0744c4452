package com.DalbeVel.DragonFlightKakao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;

/**
 * Starts the app under Robolectric, its host here, as Android does, then prints the screen size
 * that the app gave the renderer and each call that the engine stand-in received.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        Intent launch = Game.launchIntent();
        System.out.println("launcher activity: " + launch.getComponent().getClassName());
        Activity activity = Game.start(launch).get();
        // Printing waits until the engine got nativeResume(), so the list covers the launch
        // through resume.
        Game.awaitCall("nativeResume()");
        // The content view is the GL surface view; its renderer holds the size the app passed on.
        DemoRenderer renderer = ((DemoGLSurfaceView) shadowOf(activity).getContentView()).mRenderer;
        System.out.println("renderer screen size: " + renderer.m_w + "x" + renderer.m_h);
        for (String call : Engine.calls()) {
            System.out.println("engine: " + call);
        }
    }
}
