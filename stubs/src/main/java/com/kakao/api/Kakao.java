/*
 * Stand-in for the Kakao SDK's entry class (com.kakao.api, a sign-in service that is not rebuilt
 * and not served from a public registry). It keeps what Kakao's side would: the tokens its login
 * issued, the friends and profile that a run or a test gives it (as Kakao's server holds them),
 * and the messages and stories it was asked to send. Tokens it did not issue, or has cleared, get
 * kakaoStatus -400, as an expired token does.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
    public enum LogLevel { Release }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    public static final String ACTION_LOGIN = "com.kakao.api.LOGIN";
    public static final int REQUEST_CODE_LOGIN = 0x4b41;
    public static final int STATUS_EXPIRED_TOKEN = -400;

    /** Kakao's side: the user's friends ("app_friends_info", "friends_info") and own profile. */
    public static JSONObject friendsInfo = new JSONObject();
    public static JSONObject localUserInfo = new JSONObject();
    private static final Set<String> validTokens = new HashSet<String>();

    /** What the app asked Kakao to send, oldest first. */
    public final List<JSONObject> sentMessages = new ArrayList<JSONObject>();
    public final List<String> postedStories = new ArrayList<String>();

    private final String clientId;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private KakaoResponseHandler postStoryHandler;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        this.clientId = clientId;
    }

    public void setLogLevel(LogLevel level) {
    }

    public void setTokenListener(KakaoTokenListener listener) {
        tokenListener = listener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
    }

    /** Opens Kakao's login; its answer comes back through onActivityResult. */
    public void login(Activity activity, KakaoResponseHandler handler) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("client_id", clientId), REQUEST_CODE_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onError(401, -1, message("login cancelled"));
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        synchronized (validTokens) {
            validTokens.add(access);
        }
        changeTokens(access, refresh);
        JSONObject result = new JSONObject();
        try {
            result.put("access_token", access).put("refresh_token", refresh);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.onComplete(200, 0, result);
    }

    public void logout(KakaoResponseHandler handler) {
        clearTokens();
        handler.onComplete(200, 0, new JSONObject());
    }

    public void unregister(KakaoResponseHandler handler) {
        clearTokens();
        handler.onComplete(200, 0, new JSONObject());
    }

    public void friends(KakaoResponseHandler handler) {
        answer(handler, friendsInfo);
    }

    public void localUser(KakaoResponseHandler handler) {
        answer(handler, localUserInfo);
    }

    public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId, Map<String, Object> metaInfo) {
        JSONObject message = new JSONObject();
        try {
            message.put("receiver_id", receiverId).put("template_id", templateId).put("meta_info", new JSONObject(metaInfo));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (isTokenValid()) {
            sentMessages.add(message);
        }
        answer(handler, message);
    }

    /** Opens the app's story screen with the message and image; its post answers handler. */
    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<? extends Activity> activityClass, Bitmap image, String message) {
        postStoryHandler = handler;
        activity.startActivity(new Intent(activity, activityClass).putExtra("message", message).putExtra("image", image));
    }

    /** Posts the story for the held tokens and answers the handler given to startPostStoryActivity. */
    public void postStory(String message, Bitmap image) {
        if (isTokenValid()) {
            postedStories.add(message);
        }
        answer(postStoryHandler, message("posted"));
    }

    private void answer(KakaoResponseHandler handler, JSONObject result) {
        if (isTokenValid()) {
            handler.onComplete(200, 0, result);
        } else {
            handler.onError(401, STATUS_EXPIRED_TOKEN, message("invalid or expired access token"));
        }
    }

    private boolean isTokenValid() {
        synchronized (validTokens) {
            return accessToken != null && validTokens.contains(accessToken);
        }
    }

    private void clearTokens() {
        synchronized (validTokens) {
            validTokens.remove(accessToken);
        }
        changeTokens(null, null);
    }

    private void changeTokens(String access, String refresh) {
        setTokens(access, refresh);
        if (tokenListener != null) {
            tokenListener.onSetTokens(access, refresh);
        }
    }

    private static JSONObject message(String text) {
        JSONObject result = new JSONObject();
        try {
            result.put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
