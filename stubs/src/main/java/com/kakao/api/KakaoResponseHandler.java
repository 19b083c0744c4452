/*
 * Stand-in for the Kakao SDK's response handler (com.kakao.api, a sign-in service not served from
 * a public registry): the callback every Kakao request answers through.
 */
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
