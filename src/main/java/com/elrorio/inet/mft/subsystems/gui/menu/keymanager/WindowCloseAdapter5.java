/*
 * Treats closing the KeyOptionDialog's window like cancelling: windowClosing calls the dialog's
 * onCancel; all other window events are ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter5 extends WindowAdapter {

    final KeyOptionDialog dialog;

    WindowCloseAdapter5(KeyOptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing( WindowEvent e ) {
        dialog.onCancel();
    }
}
