/*
 * Forwards every action event, such as a button press, to the dialog's onConfirm and ignores the
 * event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterActionListener implements ActionListener {

    final KeyGenerationDialog dialog;

    PresenterActionListener(KeyGenerationDialog dialog1) {
        dialog = dialog1;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onConfirm();
    }
}
