/*
 * Action listener that turns any action into a delete request on its panel, without reading the
 * event.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionForwarder implements ActionListener {

    final TradingPartnersPanel panel;

    SecondActionForwarder(TradingPartnersPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.requestDelete();
    }

}
