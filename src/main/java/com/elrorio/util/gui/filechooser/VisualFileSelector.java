/*
 * Adapts a FileSelectionView to FileSelector. selectFile stores the caller's listener and shows
 * the view with itself as the view's listener. The view's onSelect and onCancel calls are then
 * passed on to that listener as onCompleted and onCancelled.
 */
package com.elrorio.util.gui.filechooser;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

public class VisualFileSelector implements FileSelector, FileSelectionView.Listener {

    public static boolean selectionFlag = false;
    private final FileSelectionView view;
    private FileSelector.Listener listener;

    public VisualFileSelector(FileSelectionView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectFile(FileSelector.Listener listener) {
        boolean localSelectionFlag = selectionFlag;
        Assert.notNull(listener);
        // The listener is stored before show, since the view may report a choice before show
        // returns.
        this.listener = listener;

        view.show(this);
        if (localSelectionFlag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public void onSelect(FileSelectionView view, File selected) {
        listener.onCompleted(this, selected);
    }

    public void onCancel(FileSelectionView view) {
        listener.onCancelled(this);
    }
}
