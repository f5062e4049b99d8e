/*
 * Action listener that sends every action event, whatever its source, to onAccept on the
 * PublicKeyDialog it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener
implements ActionListener {

    final PublicKeyDialog dialog;

    DialogActionListener(PublicKeyDialog publickeydialog) {
        dialog = publickeydialog;
    }

    public void actionPerformed(ActionEvent actionevent) {
        dialog.onAccept();
    }
}
