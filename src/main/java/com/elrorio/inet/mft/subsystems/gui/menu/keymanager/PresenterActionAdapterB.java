/*
 * Action listener that calls onSubmit on its KeyPasswordDialog owner each time it fires, without
 * inspecting the event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterActionAdapterB implements ActionListener {

    final KeyPasswordDialog owner;

    PresenterActionAdapterB(KeyPasswordDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onSubmit();
    }
}
