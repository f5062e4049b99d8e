/*
 * Action listener that calls onCancel on its KeyPasswordDialog2 owner each time it fires, without
 * inspecting the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterActionAdapterJ implements ActionListener {

    final KeyPasswordDialog2 owner;

    PresenterActionAdapterJ(KeyPasswordDialog2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onCancel();
    }
}
