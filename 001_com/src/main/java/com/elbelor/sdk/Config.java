package com.elbelor.sdk;

/**
 * Where events go and how they are sent: retry interval in milliseconds, tries per batch and
 * events per batch.
 */
public class Config {

    private final String apiEventUrl;
    private final int eventRetryInterval;
    private final int eventRetryMax;
    private final int eventFetchMax;

    /**
     * Values are kept as given; all fields are final, so a Config never changes after it is built.
     */
    public Config(String apiEventUrl, int eventRetryInterval, int eventRetryMax, int eventFetchMax) {
        this.apiEventUrl = apiEventUrl;
        this.eventRetryInterval = eventRetryInterval;
        this.eventRetryMax = eventRetryMax;
        this.eventFetchMax = eventFetchMax;
    }

    public String getApiEventUrl() {
        return apiEventUrl;
    }

    public int getEventRetryInterval() {
        return eventRetryInterval;
    }

    public int getEventRetryMax() {
        return eventRetryMax;
    }

    public int getEventFetchMax() {
        return eventFetchMax;
    }
}
