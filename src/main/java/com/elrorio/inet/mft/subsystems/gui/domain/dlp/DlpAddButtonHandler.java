/*
 * Forwards each action event to DlpPanel.onAdd and ignores the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DlpAddButtonHandler implements ActionListener {

    final DlpPanel dialog;

    DlpAddButtonHandler(DlpPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onAdd();
    }
}
