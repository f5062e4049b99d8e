/*
 * On each table selection change, calls SessionListPanel.updateButtons so the remove button's
 * enabled state follows the selection.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionHandler implements ListSelectionListener {
    final SessionListPanel panel;

    SelectionHandler(SessionListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        panel.updateButtons();
    }
}
