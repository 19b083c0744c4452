package com.elbelor.sdk;

/**
 * Holds the SDK's config and user, and runs tasks: tasks go to TaskQueue and the core's
 * TaskQueueConsumer runs them one at a time on its own thread.
 */
public class ElbeLorCore {

    /**
     * Static, so all cores share one user and the most recently constructed core's user wins.
     */
    private static UserInfo userInfo;

    private final Config config;

    private final TaskQueueConsumer taskQueueConsumer;

    public ElbeLorCore(Config config, UserInfo user) {
        this.config = config;
        userInfo = user;
        // The consumer thread starts in the constructor, so tasks added right after construction
        // are run.
        taskQueueConsumer = new TaskQueueConsumer(TaskQueue.queue);
        taskQueueConsumer.startThread();
    }

    public Config getConfig() {
        return config;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public void addTask(Runnable task) {
        // Tasks go to the static TaskQueue, not to a queue owned by this core.
        TaskQueue.add(task);
    }

    /**
     * The task consumer runs what is queued, then stops.
     */
    public void stop() {
        taskQueueConsumer.requestToStop();
    }
}
