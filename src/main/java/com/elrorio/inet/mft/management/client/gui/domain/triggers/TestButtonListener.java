/*
 * Calls openSelectedTrigger on the owning TriggerPanel for each action event it receives; the
 * event's source and details are not read.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TestButtonListener implements ActionListener {

    private final TriggerPanel owner;

    TestButtonListener(TriggerPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.openSelectedTrigger();
    }
}
