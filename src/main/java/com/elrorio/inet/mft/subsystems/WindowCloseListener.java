/*
 * Window listener that calls the control panel's onHelp when the user tries to close the window.
 * It leaves every other window event to WindowAdapter's empty defaults.
 */
package com.elrorio.inet.mft.subsystems;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {

	final ControlPanel controlPanel;

	WindowCloseListener(ControlPanel controlPanel) {
		this.controlPanel = controlPanel;
	}

	public void windowClosing(WindowEvent windowevent) {
		controlPanel.onHelp();
	}
}
