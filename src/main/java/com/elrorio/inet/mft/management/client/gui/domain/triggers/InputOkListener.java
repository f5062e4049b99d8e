/*
 * Calls onOk on the owning InputDialog for each action event it receives, without reading the
 * event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InputOkListener implements ActionListener {

    private final InputDialog owner;

    InputOkListener(InputDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.onOk();
    }
}
