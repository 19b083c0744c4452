/*
 * Sends queued analytics events to the server in batches and schedules each event's success or
 * failure callback. Each tryConsume takes one event, waits a second, gathers up to fetchMax
 * events, posts them as one JSON array and retries up to retryMax times. Callbacks go to the
 * core's task queue, reached through a weak reference.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.VPLog;
import com.elbelor.sdk.util.vphttpclient.IVPHttpClient;
import com.elbelor.sdk.util.vphttpclient.VPHttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

public class EventQueueConsumer extends BaseQueueConsumer<EventModel> {

    private static final String TAG = EventQueueConsumer.class.getSimpleName();

    /**
     * Weak, so this consumer does not keep the core alive; getCore throws once it is gone.
     */
    private final WeakReference<ElbeLorCore> coreRef;

    private final int retryInterval;
    private final int retryMax;
    private final int fetchMax;
    private final String apiEventUrl;

    public EventQueueConsumer(ConcurrentLinkedQueue<EventModel> queue, ElbeLorCore core) {
        super(queue);

        this.coreRef = new WeakReference<ElbeLorCore>(core);

        // Settings are read once, so later config changes do not reach a running consumer.
        Config config = core.getConfig();

        this.retryInterval = config.getEventRetryInterval();

        this.retryMax = config.getEventRetryMax();

        this.fetchMax = config.getEventFetchMax();

        this.apiEventUrl = config.getApiEventUrl();
    }

    private ElbeLorCore getCore() {
        ElbeLorCore core = this.coreRef.get();
        if (core == null) {
            throw new RuntimeException("core is null");
        }
        return core;
    }

    @Override
    protected void tryConsume(ConcurrentLinkedQueue<EventModel> queue) {
        ArrayList<EventModel> eventModels = extractEventModels(queue);

        if (eventModels != null) {
            VPLog.d(TAG, "tryConsume : grabbed " + eventModels.size() + " models.");

            boolean result = false;
            // With retryMax 3 and retryInterval 1000, at most three requests go out, with a 1000
            // ms sleep after every failure, the last included; retryMax 0 sends nothing and
            // failure callbacks run.
            for (int i = 0; i < this.retryMax; i++) {

                VPLog.d(TAG, "tryConsume : - try #" + i);

                try {
                    // An exception, including a failed JSON build, leaves result false and counts
                    // as a failed try.
                    result = sendHttpRequest(eventModels);
                } catch (Exception e) {
                    // it failed.
                }

                VPLog.d(TAG, "tryConsume : - sendHttpRequest result : " + result);

                if (result) {
                    break;
                } else {
                    try {
                        Thread.sleep(this.retryInterval);
                    } catch (InterruptedException e) {
                    }
                }
            }

            VPLog.d(TAG, "tryConsume : " + queue.size() + " models left.");

            // Every event in the batch gets the same outcome, since the batch is one request.
            executeCallbacks(result, eventModels);
        }
    }

    private boolean sendHttpRequest(ArrayList<EventModel> eventModels) {
        HashMap<String, String> paramMap = buildParamMap(eventModels);

        IVPHttpClient.HttpClientAndResponse clientAndResponse = VPHttpClient.Request("POST", this.apiEventUrl + "/track", paramMap, null);

        // Statuses 200 to 399 count as sent: 302 passes, 404 fails, as does no response.
        return ((clientAndResponse.response != null)
                && (200 <= clientAndResponse.response.getCode())
                && (clientAndResponse.response.getCode() < 400));
    }

    private void executeCallbacks(boolean result, ArrayList<EventModel> eventModels) {
        ElbeLorCore core = getCore();
        for (EventModel eventModel : eventModels) {
            Runnable callback;
            if (result) {
                callback = eventModel.getSuccessCallback();
            } else {
                callback = eventModel.getFailureCallback();
            }

            if (callback != null) {
                // Callbacks run later from the core's task queue, not on this thread.
                core.addTask(callback);
            }
        }
    }

    private HashMap<String, String> buildParamMap(ArrayList<EventModel> eventModels) {

        JSONArray jsonArray = new JSONArray();

        // user info is copied at this point
        // to prevent mutation after unwinding call stack.
        UserInfo userInfo = UserInfo.copy(ElbeLorCore.getUserInfo());

        for (EventModel eventModel : eventModels) {
            try {
                jsonArray.put(eventModel.toJsonEvent(userInfo));
            } catch (JSONException e) {
                // One event that can't be serialized fails the whole batch.
                throw new RuntimeException("Failed to build param map before sending event", e);
            }
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The server gets one form field, "events", holding the JSON array text.
        paramMap.put("events", jsonArray.toString());
        return paramMap;
    }

    private ArrayList<EventModel> extractEventModels(ConcurrentLinkedQueue<EventModel> queue) {
        ArrayList<EventModel> eventModels = null;

        EventModel eventModel = queue.poll();

        if (eventModel != null) {
            // fetch-wait. Wait one second
            // and give it a slight chance to grab multiple model.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            eventModels = new ArrayList<EventModel>();

            // first fetch.
            eventModels.add(eventModel);

            // rest.
            while (queue.size() > 0 && eventModels.size() < this.fetchMax) {
                eventModels.add(queue.poll());
            }

        }
        return eventModels;
    }
}
