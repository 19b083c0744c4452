/*
 * Runs queued Runnables one per tryConsume on the consumer's thread; an empty poll returns at
 * once, so the base loop keeps polling.
 */
package com.elbelor.sdk;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskQueueConsumer extends BaseQueueConsumer<Runnable> {

    public TaskQueueConsumer(ConcurrentLinkedQueue<Runnable> queue) {
        super(queue);
    }

    @Override
    protected void tryConsume(ConcurrentLinkedQueue<Runnable> queue) {
        Runnable task = queue.poll();

        if (task != null) {
            task.run();
        }
    }
}
