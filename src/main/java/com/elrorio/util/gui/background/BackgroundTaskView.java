package com.elrorio.util.gui.background;

/**
 * View of a running {@link BackgroundTask}: shown while the task runs, hidden when it ends.
 *
 * @see BackgroundTask
 */
public interface BackgroundTaskView {

    /**
     * Shown with the listener to notify when the user cancels.
     */
    void show(Listener listener);

    /**
     * Called on the event thread before the task's outcome is reported.
     */
    void hide();

    boolean isVisible();

    void setProgress(int progress);

    void setMessage(String message);

    void setIndeterminate(boolean indeterminate);

    /**
     * Tells the view that the task is being cancelled.
     */
    void setCancelling();

    /**
     * Receives the user's request to cancel the task.
     */
    interface Listener {

        void onCancel(BackgroundTaskView view);
    }
}
