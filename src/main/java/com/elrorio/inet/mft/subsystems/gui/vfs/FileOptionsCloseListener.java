/*
 * Forwards each action event to the owner dialog's notifyAdd, ignoring the event's source and
 * details.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileOptionsCloseListener implements ActionListener {
	final FileOptionsDialog owner;

	FileOptionsCloseListener(FileOptionsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.notifyAdd();
	}
}
