/*
 * Holds one process-wide queue of Runnables that add appends to from any thread and a consumer
 * drains.
 */
package com.elbelor.sdk;

import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskQueue {

    protected static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();

    public static void add(Runnable task) {
        queue.add(task);
    }
}
