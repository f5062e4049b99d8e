/*
 * Turns each mouse click on the dialog's list into a list index and hands that index to
 * SimpleSelectionDialog.onItemClicked.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SimpleDialogMouseListener extends MouseAdapter {

    final SimpleSelectionDialog dialog;

    SimpleDialogMouseListener(SimpleSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // locationToIndex returns the nearest cell, or -1 when the list is empty, and that value
        // is passed on unchanged.
        dialog.onItemClicked(dialog.list.asJList().locationToIndex(event.getPoint()));
    }
}
