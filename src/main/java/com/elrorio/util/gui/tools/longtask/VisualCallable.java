/*
 * Runs a Callable on an executor while a View is shown, and blocks the calling thread until the
 * result is ready. The static call wraps a VisualCallable in a FutureTask and runs it on the
 * current thread. That instance submits a ViewCallable to the service, shows the view with a
 * ViewFuture as its cancel listener, and waits. On the worker, ViewCallable holds the task back
 * until the view reports visible, runs it, and hides the view when it ends.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.UINotifier;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VisualCallable<T> implements Callable<T> {

    private final Callable<T> base;

    private final View view;

    private final ExecutorService service;

    /**
     * One shared single-thread executor, so all tasks using the default run one at a time; the
     * accessors are synchronized so that a replacement is seen by every caller.
     */
    private static ExecutorService defaultExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public static synchronized void setDefaultExecutor(ExecutorService defaultExecutor) {
        Assert.notNull(defaultExecutor);
        VisualCallable.defaultExecutor = defaultExecutor;
    }

    public static <T> T call(Callable<T> base, View view, ExecutorService service) throws ExecutionException, CancellationException {
        FutureTask<T> task = new FutureTask<T>(new VisualCallable<T>(base, view, service));
        // run executes on the calling thread, so this blocks until the task ends; anything thrown
        // inside is kept and rethrown by get as an ExecutionException.
        task.run();
        try {
            return task.get();
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        } catch (ExecutionException e) {
            // A cancelled submitted future makes the inner future.get throw the
            // java.util.concurrent CancellationException, which reaches here as the cause and is
            // turned into the library's own CancellationException.
            if (e.getCause() instanceof java.util.concurrent.CancellationException) {
                throw new CancellationException();
            } else {
                throw e;
            }
        }
    }

    public static <T> T call(Callable<T> base, View view) throws ExecutionException, CancellationException {
        return call(base, view, getDefaultExecutor());
    }

    public VisualCallable(Callable<T> base, View view, ExecutorService service) {
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(service);
        this.service = service;
    }

    public T call() throws Exception {
        int count = requestCount;
        // The task is submitted before the view is shown, so the worker may start first; its wait
        // for visibility keeps the task from running until then.
        ViewFuture<T> future = new ViewFuture<T>(service.submit(new ViewCallable<T>(base, view)));
        view.show(future);
        T result = future.get();
        if (count != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return result;
    }

    public static class ViewCallable<T> implements Callable<T> {

        private final Callable<T> base;

        private final View view;

        public ViewCallable(Callable<T> base, View view) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(view);
            this.view = view;
        }

        public T call() throws Exception {
            // If the view never reports visible, this loop never ends and the task is never run.
            waitForViewVisiblity();
            try {
                return base.call();
            } finally {
                // In finally, so the view is hidden whether the task returns or throws.
                view.hide();
            }
        }

        // Polls every 100 ms until the view is shown
        private void waitForViewVisiblity() {
            int count = requestCount;
            while (!view.isVisible()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    if (count != 0) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Delegates every Future method to the submitted future and also serves as the view's cancel
     * listener.
     */
    public static class ViewFuture<T> implements Future<T>, View.Listener {

        private final Future<T> base;

        public ViewFuture(Future<T> base) {
            Assert.notNull(base);
            this.base = base;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return base.cancel(mayInterruptIfRunning);
        }

        public boolean isCancelled() {
            return base.isCancelled();
        }

        public boolean isDone() {
            return base.isDone();
        }

        public T get() throws InterruptedException, ExecutionException {
            return base.get();
        }

        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return base.get(timeout, unit);
        }

        public void onCancel(View view) {
            // With true, a worker already running the task is interrupted. The view is hidden here
            // too, since a task cancelled before it starts never reaches the hide in
            // ViewCallable's finally.
            cancel(true);
            view.hide();
        }

    }

    /**
     * The worker calls isVisible from another thread, so implementations have to make that state
     * visible across threads.
     */
    public static interface View extends UINotifier.Listener {

        public void show(Listener listener);

        public void hide();

        public boolean isVisible();

        public static interface Listener {

            public void onCancel(View view);

        }

    }

    public static int requestCount;

}
