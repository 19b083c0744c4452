/*
 * Holds an event's name and the callbacks to run after sending. toJsonEvent builds the JSON that
 * is sent from that name and the given user's id.
 */
package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event to track, with the callbacks to run once it was sent or given up on.
 */
public class EventModel {

    private final String name;
    private final Runnable successCallback;
    private final Runnable failureCallback;

    public EventModel(String name, Runnable successCallback, Runnable failureCallback) {
        this.name = name;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public Runnable getSuccessCallback() {
        return successCallback;
    }

    public Runnable getFailureCallback() {
        return failureCallback;
    }

    /**
     * Builds a new object on each call, with keys "name" and "user_id". A null userInfo throws
     * NullPointerException.
     */
    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("name", name);
        event.put("user_id", userInfo.getUserId());
        return event;
    }
}
