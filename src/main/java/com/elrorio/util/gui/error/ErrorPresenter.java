package com.elrorio.util.gui.error;

/**
 * Shows an error to the user and tells the listener when the user is done with it.
 */
public interface ErrorPresenter {

    void show(Listener listener);

    interface Listener {

        /**
         * Called once the user has dismissed the error.
         */
        void onCompleted(ErrorPresenter presenter);
    }
}
