package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsCancelActionListener implements ActionListener {
	
	final LogSettingsPanel3 owner;
	
	SettingsCancelActionListener(LogSettingsPanel3 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.onCancel();
	}
	
}
