/*
 * Forwards every action event to the owning KeyEntryDialog2 by calling its onBrowse method and
 * ignores the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DirectoryActionListener implements ActionListener {

	final KeyEntryDialog2 owner;

	DirectoryActionListener(KeyEntryDialog2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onBrowse();
	}
}
