/*
 * Forwards each action event to LogSettingsPanel3.onApply and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardToApplyActionListener implements ActionListener {
	
	final LogSettingsPanel3 owner;
	
	ForwardToApplyActionListener(LogSettingsPanel3 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onApply();
	}
	
}
