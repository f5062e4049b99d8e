/*
 * Callbacks that WebSettingsPanel fires from its two SSL buttons.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public interface SslSettingsListener {
    void onPrimaryAction();
    void onSecondaryAction();
}
