/*
 * Forwards each action event to the panel's notifyListener method and ignores the event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NotifyActionListener implements ActionListener {

    final AftpReverseProxyPanel2 panel;

    NotifyActionListener(AftpReverseProxyPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.notifyListener();
    }
}
