/*
 * Sends a TriggerDialog's window-closing request to its onClose; every other window event keeps
 * WindowAdapter's empty default.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {

    private final TriggerDialog owner;

    WindowCloseHandler(TriggerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onClose();
    }
}
