/*
 * Runs a loop on its own thread that keeps handing a shared concurrent queue to the subclass's
 * tryConsume until a stop is requested and the queue is empty.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.util.VPLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseQueueConsumer<T> implements Runnable {

    private static final String TAG = BaseQueueConsumer.class.getSimpleName();

    /**
     * Volatile because requestToStop and isStopped run on threads other than the loop's.
     */
    private volatile boolean stopRequested;

    private ConcurrentLinkedQueue<T> queue;

    private volatile boolean stopped;

    private Thread thread;

    public BaseQueueConsumer(ConcurrentLinkedQueue<T> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        // tryConsume is called back to back with no pause; waiting is up to the subclass. After
        // requestToStop the loop drains what is left.
        while (!stopCondition()) {
            try {
                tryConsume(queue);
            } catch (Exception e) {
                VPExceptionHandler.report(e);
                VPLog.d(TAG, "BaseQueueConsumer : exception raised " + e.getMessage());
            }
        }

        stopped = true;

        VPLog.d(TAG, "BaseQueueConsumer : stop running. " + queue.size() + " : " + this);
    }

    private boolean stopCondition() {
        return stopRequested && (queue.size() == 0);
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Each call starts another thread on the same queue.
     */
    public void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    protected abstract void tryConsume(ConcurrentLinkedQueue<T> queue);

    public void requestToStop() {
        this.stopRequested = true;

        VPLog.d(TAG, "remaining task size : " + queue.size() + " " + this);
    }

}
