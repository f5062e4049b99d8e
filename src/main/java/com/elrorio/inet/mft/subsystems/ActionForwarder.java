/*
 * Action listener that ignores the event's details and passes every action on to requestAdd of the
 * TradingPartnersPanel given at construction.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener {

    final TradingPartnersPanel tradingPartnersPanel;

    ActionForwarder(TradingPartnersPanel tradingPartnersPanel) {
        this.tradingPartnersPanel = tradingPartnersPanel;
    }

    public void actionPerformed(ActionEvent e) {
        tradingPartnersPanel.requestAdd();
    }
}
