/*
 * Forwards each action event to LogSettingsPanel.applySelected and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyButtonListener implements ActionListener {

    final LogSettingsPanel dialog;

    ApplyButtonListener(LogSettingsPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.applySelected();
    }
}
