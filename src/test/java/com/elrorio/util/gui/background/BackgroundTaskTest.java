/*
 * Runs a background task against a fake view that records calls, and checks the order of events
 * each outcome produces. The view is hidden before the completion, error or cancellation callback
 * fires, and a cancel request first marks the view as cancelling. Latches coordinate the test
 * thread with the thread that runs the task.
 */
package com.elrorio.util.gui.background;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BackgroundTaskTest {

    @Test
    void reportsCompletionErrorAndCancellationAfterHidingTheView() throws Exception {
        assertEquals("hidden completed", runTask(null, false));
        assertEquals("hidden error boom", runTask(new IllegalStateException("boom"), false));
        assertEquals("cancelling hidden cancelled", runTask(null, true));
    }

    /**
     * Returns the logged events joined by spaces. A non-null failure makes run throw it, and
     * cancel keeps run sleeping so the cancel request arrives while run is still going.
     */
    private static String runTask(final Exception failure, final boolean cancel) throws Exception {
        final List<String> log = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch running = new CountDownLatch(1);
        final FakeView view = new FakeView(log);
        BackgroundTask task = new BackgroundTask(view) {
            protected void run() throws Exception {
                running.countDown();
                if (cancel) {
                    // The sleep outlasts the five-second wait below, so the cancel case only
                    // passes if cancelling ends the task early.
                    Thread.sleep(10000);
                }
                if (failure != null) {
                    throw failure;
                }
            }

            protected void taskCompleted() {
                log.add("completed");
                done.countDown();
            }

            protected void taskCancelled() {
                log.add("cancelled");
                done.countDown();
            }

            protected void taskError(Exception e) {
                log.add("error " + e.getMessage());
                done.countDown();
            }
        };
        task.start();
        assertTrue(running.await(5, TimeUnit.SECONDS));
        // The listener may not be stored yet when run starts, so poll until show has set it before
        // cancelling through it.
        while (view.listener == null) {
            Thread.sleep(5);
        }
        if (cancel) {
            view.listener.onCancel(view);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return String.join(" ", log);
    }

    private static class FakeView implements BackgroundTaskView {
        private final List<String> log;
        /**
         * Volatile because show and the polling loop in runTask may run on different threads.
         */
        volatile Listener listener;
        private volatile boolean visible;

        FakeView(List<String> log) {
            this.log = log;
        }

        public void show(Listener listener) {
            this.listener = listener;
            visible = true;
        }

        public void hide() {
            visible = false;
            log.add("hidden");
        }

        public boolean isVisible() {
            return visible;
        }

        public void setProgress(int progress) {
        }

        public void setMessage(String message) {
        }

        public void setIndeterminate(boolean indeterminate) {
        }

        public void setCancelling() {
            log.add("cancelling");
        }
    }
}
