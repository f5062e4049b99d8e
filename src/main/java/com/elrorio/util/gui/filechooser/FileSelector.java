package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * Lets the user select a file and tells the listener the outcome.
 */
public interface FileSelector {

    void selectFile(Listener listener);

    interface Listener {

        /**
         * onCancelled reports that no file was selected.
         */
        void onCompleted(FileSelector selector, File file);

        void onCancelled(FileSelector selector);
    }
}
