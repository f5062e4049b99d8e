/*
 * Action listener that turns every action event into a call to the panel's testConnection method.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DbLogPanelAdapter implements ActionListener {

    final DbLogPanel dialog;

    DbLogPanelAdapter(DbLogPanel dialog) {
        this.dialog = dialog;
    }

    /**
     * The event object is not passed on; only the call matters.
     */
    public void actionPerformed(ActionEvent event) {
        dialog.testConnection();
    }
}
