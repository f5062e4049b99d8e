/*
 * Mouse listener that converts a click's point to a list index with locationToIndex and passes it
 * to the dialog's onItemClicked; an empty list yields -1.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ElementDialogMouseListener extends MouseAdapter {

    final ElementSelectionDialog dialog;

    ElementDialogMouseListener(ElementSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        dialog.onItemClicked(dialog.list.asJList().locationToIndex(event.getPoint()));
    }
}
