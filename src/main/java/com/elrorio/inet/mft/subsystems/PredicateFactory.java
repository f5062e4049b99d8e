package com.elrorio.inet.mft.subsystems;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the buttons of the trading partners panel that need a selected partner.
 */
class PredicateFactory implements ListSelectionListener {
    final TradingPartnersPanel panel;

    PredicateFactory(TradingPartnersPanel panel) {
        this.panel = panel;
    }

    /**
     * Runs on every selection change, including adjusting events, to refresh the button states.
     */
    public void valueChanged(ListSelectionEvent e) {
        panel.updateButtonStates();
    }
}
