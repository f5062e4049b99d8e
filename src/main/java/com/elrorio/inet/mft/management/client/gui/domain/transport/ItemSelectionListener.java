/*
 * ItemListener that calls the WebDAV panel's showSelectedLanguage on every item event, deselection
 * and selection alike, so one change can run it twice.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ItemSelectionListener implements ItemListener {

    private final WebDavConfigurationPanel owner;

    ItemSelectionListener(WebDavConfigurationPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        owner.showSelectedLanguage();
    }
}
