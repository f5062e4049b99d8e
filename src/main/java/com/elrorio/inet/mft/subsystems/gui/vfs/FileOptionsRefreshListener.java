/*
 * Forwards each action event to the owner dialog's notifyRemove; the event object itself is never
 * read.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileOptionsRefreshListener implements ActionListener {
	final FileOptionsDialog owner;

	FileOptionsRefreshListener(FileOptionsDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.notifyRemove();
	}
}
