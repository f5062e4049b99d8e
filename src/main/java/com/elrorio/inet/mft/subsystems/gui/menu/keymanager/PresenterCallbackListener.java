/*
 * Forwards every action event to the panel's onAddSecretKey and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PresenterCallbackListener implements ActionListener {

    final KeyManagerPanel panel;

    PresenterCallbackListener(KeyManagerPanel panel1) {
        panel = panel1;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.onAddSecretKey();
    }
}
