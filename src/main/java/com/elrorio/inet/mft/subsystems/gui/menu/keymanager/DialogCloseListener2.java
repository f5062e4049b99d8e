/*
 * Window listener that sends a window-closing request to the owning TextInputDialog's onHelp
 * method without looking at the event itself.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener2 extends WindowAdapter {

	final TextInputDialog owner;
	
	DialogCloseListener2(TextInputDialog textinputdialog) {
		super();
		owner = textinputdialog;
	}

	@Override
	public void windowClosing(WindowEvent ignored) {
        owner.onHelp();
    }

}
