/*
 * Action listener that turns every action event into the list dialog's selectItem, discarding the
 * event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAction implements ActionListener {

    final TriggerListDialog dialog;

    SelectAction(TriggerListDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.selectItem();
    }
}
