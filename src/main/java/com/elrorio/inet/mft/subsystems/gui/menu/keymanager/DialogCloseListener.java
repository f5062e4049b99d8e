/*
 * Window listener that turns a close request on the owning TabbedButtonDialog's window into a call
 * to its onCancel method.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final TabbedButtonDialog owner;


    DialogCloseListener(TabbedButtonDialog owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
