package com.elrorio.util.gui.windows.exception;

/**
 * View of an error message with details (e.g. a stack trace) shown on demand.
 */
public interface ExceptionView {

    /**
     * Shows the message; the details stay hidden until asked for.
     */
    void setVisible(Listener listener, String message, String details);

    void setUnvisible();

    /**
     * Tells onDetails whether to hide or to show the details.
     */
    boolean detailsVisible();

    void showDetails();

    void hideDetails();

    /**
     * Each callback names the view it came from.
     */
    interface Listener {

        void onClose(ExceptionView view);

        /**
         * The user asks to show or hide the details.
         */
        void onDetails(ExceptionView view);
    }
}
