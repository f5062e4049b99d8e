/*
 * Action listener that turns every action event into a call to the file log panel's onBrowse2,
 * discarding the event.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener {

    final FileLogPanel dialog;

    BrowseListener(FileLogPanel dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent event) {
        dialog.onBrowse2();
    }
}
