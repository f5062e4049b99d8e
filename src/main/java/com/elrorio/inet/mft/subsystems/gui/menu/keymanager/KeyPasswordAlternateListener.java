package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyPasswordAlternateListener implements ActionListener {

    final KeyPasswordDialog3 owner;


    KeyPasswordAlternateListener(KeyPasswordDialog3 owner) {
        this.owner = owner;
    }


    public void actionPerformed(ActionEvent event) {
        owner.onAlternate();
    }
}
