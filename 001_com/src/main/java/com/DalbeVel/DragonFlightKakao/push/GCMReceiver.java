/*
 * Points the GCM library's broadcast receiver at GCMIntentService, which handles received GCM
 * intents.
 */
package com.DalbeVel.DragonFlightKakao.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(final Context context) {
        return GCMIntentService.class.getCanonicalName();
    }
}
