/*
 * Sends every action event from the component it is registered on to the editor dialog's onExtra
 * handler and ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigActionListener implements ActionListener {
    final PartnerEditorDialog dialog;

    ConfigActionListener(PartnerEditorDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onExtra();
    }
}
