/*
 * Forwards each action event to the owner dialog's notifySelectAll, the same call
 * FileOptionsWindowCloseListener makes when the window closes.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileOptionsCancelListener implements ActionListener {
	final FileOptionsDialog owner;

	FileOptionsCancelListener(FileOptionsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.notifySelectAll();
	}
}
