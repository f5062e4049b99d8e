/*
 * Calls the panel's refresh on every item state change, whether an item was selected or
 * deselected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RefreshItemListener implements ItemListener {

    final AftpReverseProxyPanel2 panel;

    RefreshItemListener(AftpReverseProxyPanel2 panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e) {
        panel.refresh();
    }
}
