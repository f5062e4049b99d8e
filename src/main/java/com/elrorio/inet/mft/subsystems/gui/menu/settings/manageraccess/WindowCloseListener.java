/*
 * Treats closing the window as cancelling: windowClosing calls the owning ManagerAccessDialog's
 * onCancel, and it is the only hook overridden.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

    final ManagerAccessDialog owner;

    WindowCloseListener(ManagerAccessDialog owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
