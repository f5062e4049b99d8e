/*
 * Action listener that calls onCancel on its KeyPasswordDialog owner each time it fires, without
 * inspecting the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterActionAdapterF implements ActionListener {

    final KeyPasswordDialog owner;

    PresenterActionAdapterF(KeyPasswordDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
