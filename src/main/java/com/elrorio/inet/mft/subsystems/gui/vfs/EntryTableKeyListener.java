/*
 * Toggles the selected entry of its DialogContext when the space key is pressed; every other key
 * is passed over.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EntryTableKeyListener extends KeyAdapter {

    final DialogContext dialog;

    EntryTableKeyListener(DialogContext dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_SPACE) dialog.toggleSelectedEntry();
    }
}
