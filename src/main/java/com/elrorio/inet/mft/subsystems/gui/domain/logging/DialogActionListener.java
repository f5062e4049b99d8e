/*
 * Calls reset on the LogViewerDialog it holds each time an action event arrives; the event itself
 * is not read.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {

    final LogViewerDialog contact;

    DialogActionListener(LogViewerDialog contact) {
        this.contact = contact;
    }

    public void actionPerformed(ActionEvent event) {
        contact.reset();
    }
}
