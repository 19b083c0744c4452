/*
 * Stand-in for the native engine (see Engine): replaces DemoRenderer's native init, resize, render
 * and done methods and records each call.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.DalbeVel.DragonFlightKakao.DemoRenderer")
public class ShadowDemoRenderer {

    @Implementation
    protected static void nativeInit(int w, int h, String apkPath) {
        Engine.record("nativeInit", w, h, apkPath);
    }

    @Implementation
    protected static void nativeDone() {
        Engine.record("nativeDone");
    }

    @Implementation
    protected static void nativeResize(int w, int h) {
        Engine.record("nativeResize", w, h);
    }

    @Implementation
    protected static void nativeRender() {
        Engine.record("nativeRender");
    }
}
