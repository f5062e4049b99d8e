/*
 * One no-argument callback, onAction, with no result.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

public interface SearchingSettingsListener {

    void onAction();
}
