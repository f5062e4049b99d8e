/*
 * Action listener that forwards every action event to its TradingPartnersPanel's requestEdit and
 * ignores the event's details.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener
implements ActionListener {
    final TradingPartnersPanel panel;

    EditActionListener(TradingPartnersPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        this.panel.requestEdit();
    }
}
