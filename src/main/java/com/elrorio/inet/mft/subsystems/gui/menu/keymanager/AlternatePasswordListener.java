/*
 * Forwards every action event to the owning KeyPasswordDialog3's onCancel, so the component it is
 * attached to acts as a cancel trigger.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlternatePasswordListener implements ActionListener {

	final KeyPasswordDialog3 owner;
	
	AlternatePasswordListener(KeyPasswordDialog3 keypasswordsdialog3) {
		super();
		owner = keypasswordsdialog3;
	}

	public void actionPerformed(ActionEvent e) {
        owner.onCancel();
    }

}
