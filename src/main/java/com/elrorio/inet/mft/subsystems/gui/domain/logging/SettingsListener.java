/*
 * Receives the LoggingSettingsPanel itself when its OK or Cancel button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface SettingsListener {

    void onSave(LoggingSettingsPanel panel);
    void onCancel(LoggingSettingsPanel panel);
}
