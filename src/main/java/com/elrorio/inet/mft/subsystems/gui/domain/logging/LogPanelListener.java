/*
 * Callback told when a LogSettingsPanel3 is entered and when it is exited, with that panel as the
 * argument.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface LogPanelListener {

	void onEnter(LogSettingsPanel3 panel);
	void onExit(LogSettingsPanel3 panel);
	
}
