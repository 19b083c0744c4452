/*
 * Checks the Kakao flows MainActivity exposes to the engine: setting keys, login with friends and
 * profile, logout, unregistering, template messages and story posting. Each test first clears the
 * Kakao instance held both in MainActivity.m_kakao and in KakaoManager's static field, sets keys,
 * and fills the static friend and user JSON on the Kakao class that a successful login is expected
 * to turn into engine calls. Login is finished by feeding a result back to the activity for the
 * intent it started. Engine calls are compared at once, so these flows are expected to run
 * synchronously.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.kakao.api.Kakao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.Engine;

/** Kakao login, friends, messages and story posting through the Kakao stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    private MainActivity activity;

    @Before
    public void startWithKakaoKeys() throws Exception {
        activity = Game.start();
        // Both static holders are cleared so no instance from an earlier test is reused; the check
        // below confirms nothing is ready yet.
        MainActivity.m_kakao = null;
        ReflectionHelpers.setStaticField(KakaoManager.class, "kakao", null);
        assertEquals(0, MainActivity.kakaoIsReady());
        MainActivity.kakaoSetKeys("app-7", "secret");
        // Friends in app_friends_info are expected with the last flag true and those in
        // friends_info with false; message_blocked is passed as its own flag.
        Kakao.friendsInfo = new JSONObject("{app_friends_info:[{user_id:'u1',nickname:'Kim',friend_nickname:'K',"
                + "profile_image_url:'http://img/1',message_blocked:'false'}],friends_info:[{user_id:'u2',nickname:'Lee',"
                + "friend_nickname:'L',profile_image_url:'http://img/2',message_blocked:'true'}]}");
        Kakao.localUserInfo = new JSONObject("{user_id:'me',nickname:'Me',profile_image_url:'http://img/me',message_blocked:'false'}");
    }

    /**
     * Starts login, takes the activity it launched, clears the call record and returns that
     * intent's result with the given code, so the calls recorded next come only from handling the
     * result.
     */
    private Intent loginWith(int resultCode) {
        MainActivity.kakaoLogin();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        Engine.clear();
        shadowOf(activity).receiveResult(login, resultCode, new Intent());
        return login;
    }

    @Test
    public void keysMakeKakaoReadyOnOneInstanceAndANullIdFallsBackToTheStoredOne() {
        assertEquals(1, MainActivity.kakaoIsReady());
        Kakao kakao = KakaoManager.getKakaoInstance();
        // Once an instance exists, later keys are ignored and the same object is returned.
        assertSame(kakao, KakaoManager.getKakao(activity, "other-app", "other"));

        ReflectionHelpers.setStaticField(KakaoManager.class, "kakao", null);
        // With the instance cleared and a null id, the id given earlier, app-7, must be used; it
        // shows up as client_id in the login intent.
        KakaoManager.getKakao(activity, null, "secret").login(activity, null);
        assertEquals("app-7", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("client_id"));
    }

    @Test
    public void loginGivesTheEngineTokensFriendsAndProfile() {
        loginWith(Activity.RESULT_OK);
        assertTrue(MainActivity.m_kakaoAccessToken.length() > 0);
        // Order is fixed: tokens first, then friends as listed with app friends before the others,
        // then the player's own profile.
        assertEquals(Arrays.asList(
                "nativeOnChangedKakaoTokens(" + MainActivity.m_kakaoAccessToken + ", " + MainActivity.m_kakaoRefreshToken + ")",
                "nativeOnAddKakaoFriend(u1, Kim, K, http://img/1, false, true)",
                "nativeOnAddKakaoFriend(u2, Lee, L, http://img/2, true, false)",
                "nativeOnReceiveMyInfo(me, Me, http://img/me, false)"), Engine.calls());
    }

    @Test
    public void cancelledLoginAndExpiredTokensGiveTheEngineEmptyTokens() {
        loginWith(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("nativeOnChangedKakaoTokens(, )"), Engine.calls());

        Engine.clear();
        // Tokens the Kakao object does not accept must end in empty tokens instead of friend data.
        MainActivity.RequestMyKakaoInfoAndFriends("expired-token", "expired-refresh");
        assertEquals(Arrays.asList("nativeOnChangedKakaoTokens(, )"), Engine.calls());
    }

    @Test
    public void logoutAndUnregisterClearTheTokens() {
        loginWith(Activity.RESULT_OK);
        String oldToken = MainActivity.m_kakaoAccessToken;
        Engine.clear();
        MainActivity.kakaoLogout();
        assertEquals(Arrays.asList("nativeOnChangedKakaoTokens(, )"), Engine.calls());
        assertEquals("", MainActivity.m_kakaoAccessToken);

        Engine.clear();
        // A token kept from before logout is no longer accepted.
        MainActivity.RequestMyKakaoInfoAndFriends(oldToken, "refresh");
        assertEquals(Arrays.asList("nativeOnChangedKakaoTokens(, )"), Engine.calls());

        loginWith(Activity.RESULT_OK);
        Engine.clear();
        MainActivity.kakaoUnregister();
        assertEquals(Arrays.asList("nativeOnChangedKakaoTokens(, )"), Engine.calls());
    }

    @Test
    public void templateMessageCarriesTheTagAndTellsTheEngineOnlyWhileLoggedIn() throws Exception {
        loginWith(Activity.RESULT_OK);
        // The tag is expected inside meta_info as tag1.
        MainActivity.kakaoSendTemplateMessage("u1", "1203", "invite");
        JSONObject sent = KakaoManager.getKakaoInstance().sentMessages.get(0);
        assertEquals("u1", sent.getString("receiver_id"));
        assertEquals("1203", sent.getString("template_id"));
        assertEquals("invite", sent.getJSONObject("meta_info").getString("tag1"));
        assertTrue(Engine.calls().contains("nativeOnSucceedToSendMessage()"));

        MainActivity.kakaoLogout();
        Engine.clear();
        MainActivity.kakaoSendTemplateMessage("u1", "1203", "invite");
        assertFalse(Engine.calls().contains("nativeOnSucceedToSendMessage()"));
        // After logout the message is neither recorded nor reported to the engine, leaving only
        // the one sent before.
        assertEquals(1, KakaoManager.getKakaoInstance().sentMessages.size());
    }

    /**
     * kakaoPostStory must start ThirdPartyPostStoryActivity carrying the message; the screen is
     * then built from that same intent.
     */
    private ThirdPartyPostStoryActivity openStory(String message) {
        MainActivity.kakaoPostStory(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThirdPartyPostStoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ThirdPartyPostStoryActivity.class, intent).setup().get();
    }

    @Test
    public void storyShowsTheIconAndMessageAndPostsThroughKakao() {
        loginWith(Activity.RESULT_OK);
        ThirdPartyPostStoryActivity story = openStory("I scored 1000");
        assertEquals("I scored 1000", ((TextView) story.findViewById(R.id.base_post_story_activity_tv_title)).getText().toString());
        assertNotNull(((ImageView) story.findViewById(R.id.base_post_story_activity_iv_thumbnail)).getDrawable());

        // Posting records the message on the Kakao instance and finishes the story screen.
        story.findViewById(R.id.base_post_story_activity_btn_post).performClick();
        assertEquals(Arrays.asList("I scored 1000"), KakaoManager.getKakaoInstance().postedStories);
        assertTrue(story.isFinishing());
    }

    @Test
    public void failedStoryPostShowsTheErrorToast() {
        // Without a login the post fails, and Kakao's error text is shown in a toast.
        MainActivity.kakaoLogout();
        openStory("I scored 1000").findViewById(R.id.base_post_story_activity_btn_post).performClick();
        assertEquals("invalid or expired access token", ShadowToast.getTextOfLatestToast());
    }
}
