/*
 * Window listener that turns a close request on the owning KeyPasswordDialog's window into a call
 * to its onClose method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowCloseListener extends WindowAdapter {

    final KeyPasswordDialog owner;


    MainWindowCloseListener(KeyPasswordDialog owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosing(WindowEvent event) {
        owner.onClose();
    }
}
