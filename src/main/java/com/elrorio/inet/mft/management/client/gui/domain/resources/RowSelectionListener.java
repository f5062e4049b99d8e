/*
 * Enables the refresh, edit and remove actions of a ResourcesPanel while a table row is selected
 * and disables them when the selection is cleared, on each selection change.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {

	final ResourcesPanel panel;

	RowSelectionListener(ResourcesPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		boolean enabled = panel.table.getSelectedRow() != -1;
		panel.refreshAction.setEnabled(enabled);
		panel.editAction.setEnabled(enabled);
		panel.removeAction.setEnabled(enabled);
	}

}
