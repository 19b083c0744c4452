package com.elbelor.sdk;

import android.util.Log;

/**
 * Reports exceptions that the SDK catches and goes on from.
 */
public class VPExceptionHandler {

    private static final String TAG = VPExceptionHandler.class.getSimpleName();

    /**
     * Only logs the exception with its stack trace; nothing is rethrown.
     */
    public static void report(Exception e) {
        Log.e(TAG, "exception reported", e);
    }
}
