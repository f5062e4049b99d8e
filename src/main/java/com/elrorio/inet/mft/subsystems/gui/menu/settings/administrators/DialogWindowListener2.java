package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener2 extends WindowAdapter {

    final AdministratorDialog2 owner;

    DialogWindowListener2(AdministratorDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.onCancel();
    }
}
