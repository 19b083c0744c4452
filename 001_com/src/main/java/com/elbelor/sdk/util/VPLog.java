/*
 * Writes debug messages to the Android log under the caller's tag.
 */
package com.elbelor.sdk.util;

import android.util.Log;

public class VPLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
