/*
 * Keeps the IP access panel's row-bound actions in step with the rule table: delete, duplicate,
 * move down and export are enabled only while a row is selected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.access;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RuleSelectionListener implements ListSelectionListener {

	final IpAccessPanel panel;

	RuleSelectionListener(IpAccessPanel panel) {
		this.panel = panel;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// JTable returns -1 when no row is selected.
		boolean enabled = panel.table.getSelectedRow() != -1;
		panel.deleteAction.setEnabled(enabled);
		panel.duplicateAction.setEnabled(enabled);
		panel.moveDownAction.setEnabled(enabled);
		panel.exportAction.setEnabled(enabled);
	}

}
