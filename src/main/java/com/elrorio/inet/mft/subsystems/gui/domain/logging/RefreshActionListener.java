/*
 * Action listener holding a LogSettingsPanel that calls the panel's cancelSelected method on any
 * action; the event is ignored.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {

    final LogSettingsPanel owner;

    RefreshActionListener(LogSettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.cancelSelected();
    }
}
