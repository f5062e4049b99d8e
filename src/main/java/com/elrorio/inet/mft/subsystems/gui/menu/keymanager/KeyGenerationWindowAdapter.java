/*
 * Routes the window-close button of a KeyGenerationDialog to its onCancel, so closing the window
 * behaves like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KeyGenerationWindowAdapter extends WindowAdapter {

    final KeyGenerationDialog owner;

    KeyGenerationWindowAdapter(KeyGenerationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
