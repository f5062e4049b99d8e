package com.elrorio.util.gui.error;

/**
 * View of an exception: its message, and on demand its details (the stack trace).
 */
public interface ExceptionView {

    void show(Listener listener);

    void hide();

    void setException(Throwable t);

    /**
     * Tells the listener's onDetails whether to hide or show the details.
     */
    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    interface Listener {

        void onClose(ExceptionView view);

        /**
         * The user asks to show or hide the details.
         */
        void onDetails(ExceptionView view);
    }
}
