/*
 * Checked save-failure exception without a message; its only package-visible constructor ignores
 * the SettingsAccessTag it takes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class SettingsSaveException extends Exception {

    private SettingsSaveException() {
    }

    SettingsSaveException(SettingsAccessTag tag) {
        this();
    }

}
