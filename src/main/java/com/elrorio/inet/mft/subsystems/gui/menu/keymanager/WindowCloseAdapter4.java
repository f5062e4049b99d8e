/*
 * Turns a window-closing request into a call to KeyInfoDialog.confirm, so closing through the
 * title bar runs the dialog's confirm method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter4 extends WindowAdapter {

    final KeyInfoDialog keyInfoDialog;

    WindowCloseAdapter4(KeyInfoDialog keyInfoDialog) {
        this.keyInfoDialog = keyInfoDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        keyInfoDialog.confirm();
    }

}
