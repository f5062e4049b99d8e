/*
 * Passes every tree selection event unchanged to onSelectionChanged of the owning SettingsDialog,
 * so the dialog sees both old and new paths.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {

    final SettingsDialog owner;

    TreeSelectionHandler(SettingsDialog owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        owner.onSelectionChanged(event);
    }
}
