/*
 * Forwards each action event to LogSettingsPanel3.onCancel and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardToCancelActionListener implements ActionListener {
	
	final LogSettingsPanel3 owner;
	
	ForwardToCancelActionListener(LogSettingsPanel3 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onCancel();
	}
	
}
