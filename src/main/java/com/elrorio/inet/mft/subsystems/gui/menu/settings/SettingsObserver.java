/*
 * Notified, with the SettingsDialog itself, when that dialog is shown or hidden.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

public interface SettingsObserver {

    void onDialogShown(SettingsDialog dialog);

    void onDialogHidden(SettingsDialog dialog);
}
