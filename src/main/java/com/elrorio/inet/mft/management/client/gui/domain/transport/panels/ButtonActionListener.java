/*
 * An ActionListener that passes every action event to its FtpServicePanel's updateKeyAliasState,
 * so the panel's key-alias controls are refreshed.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
    final FtpServicePanel panel;

    ButtonActionListener(FtpServicePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        this.panel.updateKeyAliasState();
    }
}
