/*
 * When the user tries to close the window it is attached to, it calls the owner's onBrowse; every
 * other window event keeps WindowAdapter's empty default.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KeyManagerCloseAdapter extends WindowAdapter {

    final PrivateKeyDialog owner;

    KeyManagerCloseAdapter(PrivateKeyDialog privateKeyDialog) {
        owner = privateKeyDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onBrowse();
    }
}
