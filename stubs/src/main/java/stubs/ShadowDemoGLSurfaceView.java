/*
 * Stand-in for the native engine (see Engine): replaces DemoGLSurfaceView's native touch, pause
 * and resume methods and records each call.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.DalbeVel.DragonFlightKakao.DemoGLSurfaceView")
public class ShadowDemoGLSurfaceView extends ShadowGLSurfaceView {

    /**
     * Touch, pause and resume calls only record their name and arguments through Engine; no native
     * code runs.
     */
    @Implementation
    protected static void nativeTouchMove(int pid, float x, float y) {
        Engine.record("nativeTouchMove", pid, x, y);
    }

    @Implementation
    protected static void nativeTouchDown(int pid, float x, float y) {
        Engine.record("nativeTouchDown", pid, x, y);
    }

    @Implementation
    protected static void nativeTouchUp(int pid, float x, float y) {
        Engine.record("nativeTouchUp", pid, x, y);
    }

    @Implementation
    protected static void nativePause() {
        Engine.record("nativePause");
    }

    @Implementation
    protected static void nativeResume() {
        Engine.record("nativeResume");
    }
}
