/*
 * Checks that the executor runs a task on its own daemon thread, and that stopping the executor
 * cancels a task still running so its thread can end.
 */
package com.elrorio.util.task;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class MultiThreadedExecutorTest {

    /**
     * A task that blocks until cancel is called, and records its thread so the test can inspect
     * it.
     */
    static class Waiting implements Task {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch canceled = new CountDownLatch(1);
        volatile Thread thread;

        public String getName() {
            return "waiting";
        }

        public void cancel() {
            canceled.countDown();
        }

        public void run() {
            thread = Thread.currentThread();
            started.countDown();
            try {
                // Returns once cancel counts the latch down, or on interrupt.
                canceled.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    void runsEachTaskInItsOwnThreadAndCancelsThoseStillRunning() throws Exception {
        // true asks for daemon threads, as the isDaemon check below shows.
        MultiThreadedExecutor executor = new MultiThreadedExecutor(true);
        Waiting task = new Waiting();
        executor.addTask(task);
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        assertTrue(task.thread.isDaemon());
        assertNotSame(Thread.currentThread(), task.thread);
        executor.stop();
        task.thread.join(5000);
        assertFalse(task.thread.isAlive());
    }
}
