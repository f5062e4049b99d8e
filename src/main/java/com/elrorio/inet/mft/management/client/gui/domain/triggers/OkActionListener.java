/*
 * Calls onOk on the owning TriggerDialog for each action event it receives, without reading the
 * event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener {

    private final TriggerDialog owner;

    OkActionListener(TriggerDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOk();
    }
}
