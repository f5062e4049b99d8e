/*
 * Calls refreshState on the FtpResourcePanel for every item event it receives, whether the event
 * reports selection or deselection.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConnectionTypeListener implements ItemListener {

    final FtpResourcePanel panel;

    ConnectionTypeListener(FtpResourcePanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        panel.refreshState();
    }
}
