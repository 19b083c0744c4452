package com.elbelor.sdk;

/**
 * The user whom events are sent for.
 */
public class UserInfo {

    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Copies by id only; a null userInfo throws NullPointerException.
     */
    public static UserInfo copy(UserInfo userInfo) {
        return new UserInfo(userInfo.userId);
    }
}
