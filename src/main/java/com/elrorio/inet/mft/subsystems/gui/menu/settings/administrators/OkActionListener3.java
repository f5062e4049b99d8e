package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener3 implements ActionListener {

    final AdministratorDialog2 owner;

    OkActionListener3(AdministratorDialog2 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onConfirm();
    }
}
