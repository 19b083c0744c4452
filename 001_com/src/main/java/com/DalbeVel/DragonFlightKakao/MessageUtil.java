package com.DalbeVel.DragonFlightKakao;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Tells the user that a Kakao request failed.
 */
public class MessageUtil {
    /**
     * Shows the result's "message" when it has one, else the statuses of the failed request.
     */
    public static void toastForError(Context context, int httpStatus, int kakaoStatus, JSONObject result) {
        // optString gives "" for a missing key, so a null result and a result without a message
        // both fall back to the status text.
        String message = (result != null) ? result.optString("message") : "";
        if (message.length() == 0) {
            message = "Kakao request failed (" + httpStatus + ", " + kakaoStatus + ")";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
