package com.elbelor.sdk;

import com.elbelor.sdk.event.EventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.LocalServer;

/**
 * The library's example: events go through an EventQueueConsumer to the event server (the stubs/
 * server on loopback), their success callbacks run on the core's task consumer, and the events
 * that the server received are printed.
 * Run: mvn -q test -Dtest=ElbeLorExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ElbeLorExample {
    @Test
    public void sendEvents() throws Exception {
        File root = Files.createTempDirectory("events").toFile();
        // Port 0 lets the system pick a free port; url() gives the address the core sends to.
        try (LocalServer eventServer = new LocalServer(root, 0)) {
            // Same argument order as in QueueConsumerTest: at most 3 tries and 10 events per
            // batch.
            ElbeLorCore core = new ElbeLorCore(new Config(eventServer.url(), 500, 3, 10), new UserInfo("player-1"));
            ConcurrentLinkedQueue<EventModel> queue = new ConcurrentLinkedQueue<EventModel>();
            EventQueueConsumer consumer = new EventQueueConsumer(queue, core);
            consumer.startThread();

            // Counts down once per success callback; after 30 s the printing goes on even if some
            // are missing.
            final CountDownLatch sent = new CountDownLatch(3);
            for (String name : new String[] {"app_open", "stage_clear", "purchase"}) {
                queue.add(new EventModel(name, () -> {
                    System.out.println("sent " + name + " (callback on " + Thread.currentThread().getName() + ")");
                    sent.countDown();
                }, () -> System.out.println("failed " + name)));
            }
            sent.await(30, TimeUnit.SECONDS);

            for (LocalServer.Received request : eventServer.received("/track")) {
                System.out.println("event server received " + request.method + " " + request.uri + ": " + request.form().get("events"));
            }
            // Both are stopped inside the try, before the server closes.
            consumer.requestToStop();
            core.stop();
        }
    }
}
