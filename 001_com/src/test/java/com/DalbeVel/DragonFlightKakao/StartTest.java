/*
 * Checks that starting the game opens MainActivity through the launch intent with a
 * DemoGLSurfaceView as its content, and that the renderer's width is positive and less than its
 * height, so the surface is in portrait.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentBringsUpTheGlViewWithThePortraitSize() {
        MainActivity activity = Game.start();
        DemoGLSurfaceView view = (DemoGLSurfaceView) shadowOf(activity).getContentView();
        assertEquals(MainActivity.class.getName(), Game.launchIntent().getComponent().getClassName());
        assertTrue(view.mRenderer.m_w > 0 && view.mRenderer.m_w < view.mRenderer.m_h);
    }
}
