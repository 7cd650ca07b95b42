/*
 * Checks that Queue hands out elements in order, that the non-blocking calls return null on empty,
 * that a timed get gives up, and that put waits for room while get waits for an element.
 */
package com.valmeren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueueTest {

    @Test
    public void returnsElementsInOrder() {
        // A capacity of 0 still takes two elements here.
        Queue queue = new Queue(0);
        queue.put("a");
        queue.nonBlockingPut("b");
        assertEquals(2, queue.size());
        assertEquals("a", queue.get());
        assertEquals("b", queue.nonBlockingGet());
        assertNull(queue.nonBlockingGet());
    }

    @Test
    public void getGivesUpAfterTheTimeout() {
        Queue queue = new Queue(1);
        long start = System.currentTimeMillis();
        assertNull(queue.get(200));
        assertTrue(System.currentTimeMillis() - start >= 200);
        // A negative timeout returns null as well.
        assertNull(queue.get(-5));
    }

    @Test(timeout = 10000)
    public void putWaitsForRoomAndGetWaitsForAnElement() throws InterruptedException {
        final Queue queue = new Queue(1);
        queue.put("a");
        // With the queue full at capacity 1, this put has to wait.
        Thread putter = new Thread(() -> queue.put("b"));
        putter.start();
        Thread.sleep(200);
        // The size is still 1 after 200 ms, showing the putter is blocked; the get makes room, and
        // join waits for its put to finish.
        assertEquals(1, queue.size());
        assertEquals("a", queue.get());
        putter.join();
        assertEquals("b", queue.get(5000));
        // The feeder puts only after 200 ms, so the get below must wait for it; the test's 10
        // second timeout ends a hang.
        Thread getterFeeder = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            queue.put("c");
        });
        getterFeeder.start();
        assertEquals("c", queue.get());
    }
}
