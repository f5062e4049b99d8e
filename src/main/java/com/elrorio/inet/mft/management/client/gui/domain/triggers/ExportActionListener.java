/*
 * Calls onExport on the owning TriggersPanel for each action event it receives; the event's source
 * and details are not read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportActionListener implements ActionListener {

    private final TriggersPanel owner;

    ExportActionListener(TriggersPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onExport();
    }
}
