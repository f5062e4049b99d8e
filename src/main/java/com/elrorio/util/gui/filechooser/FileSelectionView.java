package com.elrorio.util.gui.filechooser;

import java.io.File;

/**
 * View in which the user selects a file.
 */
public interface FileSelectionView {

    void show(Listener listener);

    void hide();

    interface Listener {

        /**
         * The file the user chose; onCancel is called instead when none is.
         */
        void onSelect(FileSelectionView view, File file);

        void onCancel(FileSelectionView view);
    }
}
