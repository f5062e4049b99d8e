/*
 * Forwards each action event to LogSettingsPanel.cancelSelected and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final LogSettingsPanel dialog;

    CancelButtonListener(LogSettingsPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.cancelSelected();
    }
}
