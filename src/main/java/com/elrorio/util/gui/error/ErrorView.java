package com.elrorio.util.gui.error;

/**
 * View of an error message.
 */
public interface ErrorView {

    void show(Listener listener);

    void hide();

    interface Listener {

        /**
         * The user asked to close the message.
         */
        void onClose(ErrorView view);
    }
}
