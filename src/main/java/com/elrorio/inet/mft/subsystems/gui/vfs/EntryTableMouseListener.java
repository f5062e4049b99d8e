/*
 * Calls editSelected on its DialogContext only for a click count of exactly two; single and triple
 * clicks do nothing.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EntryTableMouseListener extends MouseAdapter {

    final DialogContext dialog;

    EntryTableMouseListener(DialogContext dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) dialog.editSelected();
    }
}
