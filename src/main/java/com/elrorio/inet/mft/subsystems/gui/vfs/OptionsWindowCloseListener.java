package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OptionsWindowCloseListener extends WindowAdapter {
	final OptionsDialog owner;

	OptionsWindowCloseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onCancel();
	}
}
