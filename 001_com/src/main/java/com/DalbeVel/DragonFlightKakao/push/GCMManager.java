/*
 * Singleton that drives GCM registration and reports registration state to listeners. register
 * checks the device and manifest, then either asks GCM for a new id, which arrives later through
 * GCMIntentService.onRegistered, or reuses the stored one. registerKakaoPush hands the id to the
 * native side through MainActivity and marks it sent, and unregisterKakaoPush clears that mark.
 * Both notify listeners through a posted Runnable, so callbacks run after the current call
 * returns.
 */
package com.DalbeVel.DragonFlightKakao.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.DalbeVel.DragonFlightKakao.MainActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

public class GCMManager {

    public interface IStatusListener {
        void onStatusChanged(boolean status);
    }

    private static GCMManager instance = null;

    private ArrayList<IStatusListener> listeners;

    public static GCMManager getInstance() {
        if (instance == null) {
            synchronized (GCMManager.class) {
                if (instance == null) {
                    // Created on the first getInstance; the private constructor keeps callers on
                    // this one instance.
                    instance = new GCMManager();
                }
            }
        }
        return instance;
    }

    private GCMManager() {
    }

    public void addListener(IStatusListener listener) {
        if (listeners == null) {
            // Created on the first add; a listener added twice is notified twice, and remove takes
            // out one entry per call.
            listeners = new ArrayList<IStatusListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(IStatusListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    // for status
    private void notifyAllListeners(final boolean registerd) {
        // The Handler binds to the calling thread's looper, so this needs a thread with one;
        // listeners run there later, not inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (IStatusListener l : listeners) {
                        l.onStatusChanged(registerd);
                    }
                }
            }
        });
    }

    /**
     * GCM 서비스에 해당 어플리케이션을 등록한다.
     * 
     * @param context
     * @param force
     *            false일 경우로 호출되면 기등록된 상태라면 재등록하지 않음.<br/>
     *            true일 경우로 호출되면 기 등록 된 상태라도 강제로 재등록한다.
     */
    public void register(Context context, boolean force) {
        checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(context);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(context);

        // 로컬에 저장되어 있는 등록 정보
        final String regId = GCMRegistrar.getRegistrationId(context);

        // An empty stored id means no registration yet, and force re-registers anyway; the new id
        // reaches registerKakaoPush through onRegistered.
        if (regId.equals("") || force) {
            GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
        } else {
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                Log.i("Moderato", "gcm already registerd.");
            } else {
                // The id exists locally but the server flag is false, so the token is sent again
                // without a new GCM request.
                registerKakaoPush(context, regId);
            }
        }
    }

    public void unregister(Context context) {
    }

    void registerKakaoPush(Context context, String regId) {
        // An empty id changes nothing and notifies no one.
        if (!TextUtils.isEmpty(regId)) {
            MainActivity.nativeOnReceivePushToken(regId);
            // With this flag set, a later register(context, false) only logs.
            GCMRegistrar.setRegisteredOnServer(context, true);
            notifyAllListeners(true);
        }
    }

    void unregisterKakaoPush(Context context, String regId) {
        // Both branches do the same: whatever regId holds, the flag is cleared and listeners get
        // false.
        if (!TextUtils.isEmpty(regId)) {
            GCMRegistrar.setRegisteredOnServer(context, false);
            notifyAllListeners(false);
        } else {
            GCMRegistrar.setRegisteredOnServer(context, false);
            notifyAllListeners(false);
        }
    }

    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " is null!!");
        }
    }

}
