/*
 * Forwards every OK button action to KeyOptionDialog.onOk. That method is protected, which this
 * class can reach because it is in the same package.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;


class OkButtonListener implements ActionListener {

    final KeyOptionDialog dialog;

    OkButtonListener(KeyOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOk();
    }

}
