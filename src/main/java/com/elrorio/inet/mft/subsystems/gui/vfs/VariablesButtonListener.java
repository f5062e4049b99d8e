/*
 * Forwards each action event to the owner dialog's onVariables, without reading the event.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VariablesButtonListener implements ActionListener {
	final VfsItemDialog owner;

	VariablesButtonListener(VfsItemDialog owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		owner.onVariables();
	}
}
