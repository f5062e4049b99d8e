package com.elrorio.util.gui.error;

/**
 * Shows an exception to the user and tells the listener when the user is done with it.
 */
public interface ExceptionPresenter {

    void show(Listener listener, Throwable t);

    interface Listener {

        /**
         * Called once the user has closed the exception view.
         */
        void onCompleted(ExceptionPresenter presenter);
    }
}
