/*
 * Forwards every action event to KeyManagerPanel2.onDelete and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParentActionListener implements ActionListener {

	final KeyManagerPanel2 owner;

	ParentActionListener(KeyManagerPanel2 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent event) {
		this.owner.onDelete();
	}
}
