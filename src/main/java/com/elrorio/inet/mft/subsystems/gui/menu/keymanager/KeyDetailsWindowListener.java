/*
 * Window listener that calls the key details dialog's onCancel on window-closing, so closing the
 * window counts as a cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KeyDetailsWindowListener extends WindowAdapter {

    final KeyDetailsDialog owner;

    KeyDetailsWindowListener(KeyDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
