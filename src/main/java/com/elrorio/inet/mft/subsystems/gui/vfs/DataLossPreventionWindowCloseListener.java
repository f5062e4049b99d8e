/*
 * Turns a window-closing request into a call to the owner dialog's onCancel, so closing the window
 * acts like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DataLossPreventionWindowCloseListener extends WindowAdapter {
	final DataLossPreventionDialog owner;

	DataLossPreventionWindowCloseListener(DataLossPreventionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onCancel();
	}
}
