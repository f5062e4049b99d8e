/*
 * Treats a window-closing request on the failover dialog as a cancel by calling onCancel, just as
 * CancelListener does.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter {

    final FailoverDialog owner;

    CloseListener(FailoverDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
