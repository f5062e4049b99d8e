/*
 * Closing the window calls the OptionsDialog's onCancel, so closing counts as a cancel.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class VcWindowCloseListener extends WindowAdapter {
	final OptionsDialog owner;

	VcWindowCloseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onCancel();
	}
}
