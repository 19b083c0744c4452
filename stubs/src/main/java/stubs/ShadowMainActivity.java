/*
 * Stand-in for the native engine (see Engine): replaces MainActivity's native methods and records
 * each call. Listed under shadows= in the app's robolectric.properties.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.DalbeVel.DragonFlightKakao.MainActivity")
public class ShadowMainActivity extends ShadowActivity {

    /**
     * Gives the fixed Engine.USER_AGENT rather than a value from native code, after recording the
     * call.
     */
    @Implementation
    protected static String nativeGetUserAgent() {
        Engine.record("nativeGetUserAgent");
        return Engine.USER_AGENT;
    }

    /**
     * This and each callback below only record their name and arguments through Engine, so a test
     * can check what the activity passed; no native code runs.
     */
    @Implementation
    protected static void nativeDone() {
        Engine.record("nativeDone");
    }

    @Implementation
    protected static void nativeOnSucceedToSendMessage() {
        Engine.record("nativeOnSucceedToSendMessage");
    }

    @Implementation
    protected static void nativeOnAddKakaoFriend(String uuid, String kakaoNickName, String nickName, String profileImageUrl, boolean messageBlocked, boolean appFriend) {
        Engine.record("nativeOnAddKakaoFriend", uuid, kakaoNickName, nickName, profileImageUrl, messageBlocked, appFriend);
    }

    @Implementation
    protected static void nativeOnPressBackButton() {
        Engine.record("nativeOnPressBackButton");
    }

    @Implementation
    protected static void nativeOnReceiveIAPNotifyID(String receipt) {
        Engine.record("nativeOnReceiveIAPNotifyID", receipt);
    }

    @Implementation
    protected static void nativeOnReceiveMyInfo(String uuid, String kakaoNickName, String profileImageUrl, boolean messageBlocked) {
        Engine.record("nativeOnReceiveMyInfo", uuid, kakaoNickName, profileImageUrl, messageBlocked);
    }

    @Implementation
    protected static void nativeOnChangedKakaoTokens(String accessToken, String refreshToken) {
        Engine.record("nativeOnChangedKakaoTokens", accessToken, refreshToken);
    }

    @Implementation
    protected static void nativeOnCreateTextImage(int width, int height, byte[] pixelData) {
        Engine.record("nativeOnCreateTextImage", width, height, pixelData);
    }

    @Implementation
    protected static void nativeOnCheckedBanner(int checkBannerCount, int clickBannerCount) {
        Engine.record("nativeOnCheckedBanner", checkBannerCount, clickBannerCount);
    }

    @Implementation
    protected static void nativeOnReceivePushToken(String token) {
        Engine.record("nativeOnReceivePushToken", token);
    }

    @Implementation
    protected static void nativeOnFailedToReceiveHttpRequest(int handle) {
        Engine.record("nativeOnFailedToReceiveHttpRequest", handle);
    }

    @Implementation
    protected static void nativeOnReceivedHttpRequest(int handle, String receivedString, int httpStatus) {
        Engine.record("nativeOnReceivedHttpRequest", handle, receivedString, httpStatus);
    }

    @Implementation
    protected static void nativeOnChangeCouponID(String couponID) {
        Engine.record("nativeOnChangeCouponID", couponID);
    }
}
