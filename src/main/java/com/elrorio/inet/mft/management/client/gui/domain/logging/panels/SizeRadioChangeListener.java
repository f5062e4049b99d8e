package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** The file size spinner counts only while rotation by size is chosen. */
class SizeRadioChangeListener implements ChangeListener {

	final FileLogServicePanel panel;

	SizeRadioChangeListener(FileLogServicePanel panel) {
		this.panel = panel;
	}

	/**
	 * Reads the current selection on every change event, so repeated events give the same result.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		panel.sizeSpinner.setEnabled(panel.sizeRadio.isSelected());
	}

}
