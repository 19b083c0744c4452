/*
 * Creates one Kakao client lazily and hands the same instance to later callers. It also installs a
 * token listener that copies the latest tokens into MainActivity's static fields. Once getKakao
 * has built the client, later calls return it and ignore their arguments. getKakaoInstance returns
 * null until then.
 */
package com.DalbeVel.DragonFlightKakao;

import android.content.Context;

import com.kakao.api.Kakao;

public class KakaoManager {
    public static String m_clientID;
    public static String m_clientSecret;
    private static Kakao kakao;
    public static Kakao.KakaoTokenListener m_tokenListener;
    public static Kakao getKakao(Context context, String clientID, String clientSecret) {
        if(kakao != null)
        {
            return kakao;
        }

        if(clientID == null)clientID = m_clientID;
        String CLIENT_REDIRECT = "kakao" + clientID + "://exec";
        try
        {
            kakao = new Kakao(context, clientID, clientSecret, CLIENT_REDIRECT);
        }catch(Exception e)
        {
        }
        kakao.setLogLevel(Kakao.LogLevel.Release);

        m_clientID = clientID;
        m_clientSecret = clientSecret;

        m_tokenListener = new Kakao.KakaoTokenListener() {
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                // A null access token clears both stored tokens to empty strings.
                if(accessToken == null)
                {
                    MainActivity.m_kakaoAccessToken = "";
                    MainActivity.m_kakaoRefreshToken = "";
                }
                else
                {
                    MainActivity.m_kakaoAccessToken = accessToken;
                    MainActivity.m_kakaoRefreshToken = refreshToken;
                }

            }
        };
        kakao.setTokenListener(m_tokenListener);
        return kakao;
    }
    public static Kakao getKakaoInstance() {
        return kakao;
    }
}
