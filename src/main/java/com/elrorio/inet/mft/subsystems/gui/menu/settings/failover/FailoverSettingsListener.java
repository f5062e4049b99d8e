/*
 * Single saveSettings callback with no arguments and no result.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface FailoverSettingsListener {

    void saveSettings();
}
