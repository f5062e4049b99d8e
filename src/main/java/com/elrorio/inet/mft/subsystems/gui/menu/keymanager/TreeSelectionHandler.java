/*
 * Forwards every tree selection event unchanged to KeyManagerPanel.onSelectionChanged, keeping the
 * panel's selection handling in one method, and holds no state beyond the panel reference.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionHandler implements TreeSelectionListener {

    final KeyManagerPanel keyManagerPanel;

    TreeSelectionHandler(KeyManagerPanel keyManagerPanel) {
        this.keyManagerPanel = keyManagerPanel;
    }

    public void valueChanged(TreeSelectionEvent e) {
        keyManagerPanel.onSelectionChanged(e);
    }

}
