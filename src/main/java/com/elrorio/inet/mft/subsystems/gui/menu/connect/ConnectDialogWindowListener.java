/*
 * Window listener that calls the connect dialog's onCancel on window-closing, taking the same path
 * as CancelButtonListener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConnectDialogWindowListener extends WindowAdapter {

    final ConnectDialog owner;

    ConnectDialogWindowListener(ConnectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
