/*
 * Keeps the edit and remove actions of a MonitorDomainPanel enabled only while its monitor table
 * has a selected row.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MonitorSelectionListener implements ListSelectionListener {

	final MonitorDomainPanel panel;

	MonitorSelectionListener(MonitorDomainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// getSelectedRow gives -1 when nothing is selected, so clearing the selection disables
		// both actions together.
		boolean enabled = panel.monitorTable.getSelectedRow() != -1;
		panel.editAction.setEnabled(enabled);
		panel.removeAction.setEnabled(enabled);
	}

}
