/*
 * Tests the core's task queue and the EventQueueConsumer against a LocalServer on loopback.
 * startEvents builds a server that answers posts with a chosen status, a core from Config(url, 10,
 * retryMax, fetchMax), and a consumer thread that drains a queue of named events. Each event's
 * success and failure callbacks record their text in ran and their thread in callbackThreads.
 * Tests poll with await, and the per-request batches are read back through batch.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbelor.sdk.event.EventModel;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.LocalServer;

/** The task queue and the event queue sending to the event server's /track. */
@RunWith(RobolectricTestRunner.class)
public class QueueConsumerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * These lists are written from the consumer's threads while the test thread reads them, hence
     * the concurrent lists.
     */
    private final List<String> ran = new CopyOnWriteArrayList<String>();
    private final List<Thread> callbackThreads = new CopyOnWriteArrayList<Thread>();
    private LocalServer server;
    private ElbeLorCore core;
    private EventQueueConsumer consumer;

    @After
    public void stop() {
        // server is set only by startEvents, so the drain test, which builds its own
        // TaskQueueConsumer, skips this cleanup.
        if (server != null) {
            consumer.requestToStop();
            core.stop();
            server.close();
        }
    }

    private ConcurrentLinkedQueue<EventModel> startEvents(int retryMax, int fetchMax, int postStatus, int events) throws Exception {
        server = new LocalServer(folder.getRoot(), 0);
        // The status is set before the core and consumer exist, so even the first post gets it.
        server.postStatus = postStatus;
        core = new ElbeLorCore(new Config(server.url(), 10, retryMax, fetchMax), new UserInfo("player-1"));
        ConcurrentLinkedQueue<EventModel> queue = new ConcurrentLinkedQueue<EventModel>();
        for (int i = 0; i < events; i++) {
            final String name = "event" + i;
            queue.add(new EventModel(name, () -> callback("sent " + name), () -> callback("failed " + name)));
        }
        consumer = new EventQueueConsumer(queue, core);
        consumer.startThread();
        return queue;
    }

    private void callback(String what) {
        ran.add(what);
        callbackThreads.add(Thread.currentThread());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // await gives up after 1000 checks 10 ms apart, roughly ten seconds, and fails with "timed
        // out".
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 1000);
            Thread.sleep(10);
        }
    }

    private void awaitCallbacks(int count) throws InterruptedException {
        // It waits for at least count entries rather than exactly count, so an extra callback
        // cannot stall the wait.
        await(() -> ran.size() >= count);
    }

    private JSONArray batch(int index) throws Exception {
        // Each /track request carries its batch as a JSON array in the events form field; index
        // picks one of the received requests.
        return new JSONArray(server.received("/track").get(index).form().get("events"));
    }

    @Test
    public void batchGoesToTrackInOneRequestAndSuccessCallbacksRunOnTheTaskConsumer() throws Exception {
        // fetchMax 10 fits all 3 events in one batch, so there is one request with 3 entries, each
        // carrying user_id player-1.
        startEvents(3, 10, 200, 3);
        awaitCallbacks(3);
        assertEquals(1, server.received("/track").size());
        assertEquals(3, batch(0).length());
        assertEquals("event0", batch(0).getJSONObject(0).getString("name"));
        assertEquals("player-1", batch(0).getJSONObject(2).getString("user_id"));
        assertTrue(ran.containsAll(List.of("sent event0", "sent event1", "sent event2")));

        // The task must run on the same thread as every success callback, so all four recorded
        // threads count as one distinct thread.
        CountDownLatch task = new CountDownLatch(1);
        core.addTask(() -> {
            callbackThreads.add(Thread.currentThread());
            task.countDown();
        });
        assertTrue(task.await(5, TimeUnit.SECONDS));
        assertEquals(1, callbackThreads.stream().distinct().count());
    }

    @Test
    public void failingServerGetsRetryMaxTriesThenTheFailureCallbacksRun() throws Exception {
        // Status 500 with retryMax 3 means the batch of 2 is posted 3 times in all; only then do
        // both failure callbacks run.
        startEvents(3, 10, 500, 2);
        awaitCallbacks(2);
        assertEquals(3, server.received("/track").size());
        assertTrue(ran.containsAll(List.of("failed event0", "failed event1")));
    }

    @Test
    public void batchHoldsAtMostFetchMaxEvents() throws Exception {
        // fetchMax 2 splits 3 events into batches of 2 and 1, which makes two requests. retryMax 1
        // suffices, since the server answers 200.
        startEvents(1, 2, 200, 3);
        awaitCallbacks(3);
        assertEquals(2, server.received("/track").size());
        assertEquals(2, batch(0).length());
        assertEquals(1, batch(1).length());
    }

    @Test
    public void stopRequestLetsTheQueueDrainFirst() throws Exception {
        ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
        AtomicInteger done = new AtomicInteger();
        // 20 tasks of 5 ms each take at least 100 ms, so the stop request right after startThread
        // arrives while most are still queued. isStopped must turn true only after all 20 have
        // run.
        for (int i = 0; i < 20; i++) {
            tasks.add(() -> {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                done.incrementAndGet();
            });
        }
        TaskQueueConsumer taskConsumer = new TaskQueueConsumer(tasks);
        taskConsumer.startThread();
        taskConsumer.requestToStop();
        await(taskConsumer::isStopped);
        assertEquals(20, done.get());
    }
}
