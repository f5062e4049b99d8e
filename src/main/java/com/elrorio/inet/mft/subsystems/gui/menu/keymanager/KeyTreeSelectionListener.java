/*
 * Forwards every tree selection change, together with its event, to
 * KeyManagerPanel3.onSelectionChanged, which updates the shown component and the button states.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class KeyTreeSelectionListener implements TreeSelectionListener {

	final KeyManagerPanel3 owner;

	KeyTreeSelectionListener(KeyManagerPanel3 owner) {
		this.owner = owner;
	}

	public void valueChanged(TreeSelectionEvent event) {
		this.owner.onSelectionChanged(event);
	}
}
