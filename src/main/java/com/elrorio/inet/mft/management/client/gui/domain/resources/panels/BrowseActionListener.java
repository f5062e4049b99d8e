/*
 * Forwards each action event to the panel's browse method and ignores the event's details.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseActionListener implements ActionListener {

    final AftpReverseProxyPanel2 panel;

    BrowseActionListener(AftpReverseProxyPanel2 panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.browse();
    }
}
