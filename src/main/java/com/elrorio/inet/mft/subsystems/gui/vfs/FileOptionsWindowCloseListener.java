/*
 * Makes closing the window call the owner dialog's notifySelectAll, the same call
 * FileOptionsCancelListener makes on its action.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FileOptionsWindowCloseListener extends WindowAdapter {
	final FileOptionsDialog owner;

	FileOptionsWindowCloseListener(FileOptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.notifySelectAll();
	}
}
