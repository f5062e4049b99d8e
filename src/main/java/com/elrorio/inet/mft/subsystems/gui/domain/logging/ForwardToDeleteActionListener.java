/*
 * Forwards each action event to LogSearchPanel.onDelete and ignores the event's contents.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ForwardToDeleteActionListener implements ActionListener {
	
	final LogSearchPanel owner;
	
	ForwardToDeleteActionListener(LogSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onDelete();
	}
	
}
