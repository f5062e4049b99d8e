/*
 * Forwards each action event to the owner panel's moveDown, which checks the selection itself.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownListener implements ActionListener {
	final FileDescriptorPanel owner;

	MoveDownListener(FileDescriptorPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.moveDown();
	}
}
