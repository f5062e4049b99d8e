package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

/**
 * Task run on a background thread while its view is shown. The outcome is reported on the
 * event dispatch thread (see {@link EDT}) through {@link #taskCompleted()}, {@link #taskCancelled()}
 * or {@link #taskError(Exception)}, after the view is hidden.
 */
public abstract class BackgroundTask implements BackgroundTaskView.Listener {

    private final BackgroundTaskView view;
    /**
     * Volatile: set by onCancel, read on the event thread when reporting.
     */
    private volatile boolean cancelled;
    private Thread thread;

    protected BackgroundTask(BackgroundTaskView view) {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * Starts the task on a new thread and shows the view.
     */
    public void start() {
        // Cleared so a restart doesn't report an earlier cancel.
        cancelled = false;
        thread = new Thread(new Runnable() {
            public void run() {
                execute();
            }
        }, getClass().getName());
        // Daemon: an unfinished task won't keep the JVM running.
        thread.setDaemon(true);
        EDT.invokeLater(new Runnable() {
            public void run() {
                // Same event-thread step as show, so the outcome callback, queued later, follows
                // the view appearing.
                thread.start();
                view.show(BackgroundTask.this);
            }
        });
    }

    public void onCancel(BackgroundTaskView view) {
        cancelled = true;
        view.setCancelling();
        // Interrupt only requests; run must notice it to end early.
        thread.interrupt();
    }

    /**
     * The work of the task, run on the background thread.
     */
    protected abstract void run() throws Exception;

    protected abstract void taskCompleted();

    protected abstract void taskCancelled();

    protected abstract void taskError(Exception e);

    private void execute() {
        Exception error = null;
        try {
            run();
        } catch (Exception e) {
            error = e;
        }
        final Exception result = error;
        EDT.invokeLater(new Runnable() {
            public void run() {
                if (view.isVisible()) {
                    view.hide();
                }
                // Cancel outranks error and success.
                if (cancelled) {
                    taskCancelled();
                } else if (result != null) {
                    taskError(result);
                } else {
                    taskCompleted();
                }
            }
        });
    }
}
