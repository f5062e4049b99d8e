package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportActionDelegate implements ActionListener {

    private final KeyManagerPanel3 owner;

    ImportActionDelegate(KeyManagerPanel3 owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.onImport();
    }

}
