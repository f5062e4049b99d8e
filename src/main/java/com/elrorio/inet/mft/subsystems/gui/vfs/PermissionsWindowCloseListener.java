/*
 * Turns a window-closing request into the owner dialog's onCancel, so closing the window behaves
 * like cancelling.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PermissionsWindowCloseListener extends WindowAdapter {
	final PermissionsDialog owner;

	PermissionsWindowCloseListener(PermissionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onCancel();
	}
}
