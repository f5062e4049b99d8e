/*
 * Action listener that calls the ConnectionDialog's onBrowseKey on every action event and ignores
 * the event itself.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener3 implements ActionListener {

    final ConnectionDialog dialog;

    RefreshActionListener3(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onBrowseKey();
    }
}
