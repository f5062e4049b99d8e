/*
 * When the user tries to close the window it is attached to, it calls the owner's onCancel; other
 * window events keep the empty defaults.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KeyManagerWindowAdapter extends WindowAdapter {
    final CertificateSelectDialog owner;
    KeyManagerWindowAdapter(CertificateSelectDialog wizard) {
        owner = wizard;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onCancel();
    }
}
