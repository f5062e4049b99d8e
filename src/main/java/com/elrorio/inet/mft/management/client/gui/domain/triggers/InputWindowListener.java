/*
 * Sends an InputDialog's window-closing request to its onWindowClosing; every other window event
 * keeps WindowAdapter's empty default.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class InputWindowListener extends WindowAdapter {

    private final InputDialog owner;

    InputWindowListener(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing();
    }
}
