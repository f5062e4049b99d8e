/*
 * Passes the remove button's action events to SessionListPanel.onRemove, which acts only when a
 * table row is selected.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveHandler implements ActionListener {
    final SessionListPanel panel;

    RemoveHandler(SessionListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        panel.onRemove();
    }
}
