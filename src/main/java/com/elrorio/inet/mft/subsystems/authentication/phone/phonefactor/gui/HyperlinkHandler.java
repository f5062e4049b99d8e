/*
 * Passes every hyperlink event from the help pane, whatever its type, to
 * PhoneFactorPanel.onHyperlinkActivated, which then drops events that are not activations.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
    final PhoneFactorPanel panel;

    HyperlinkHandler(PhoneFactorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        panel.onHyperlinkActivated(e);
    }
}
