/*
 * Checked exception without a message, created only through a constructor taking an ignored
 * SettingsAccessTag.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class SettingsLoadException extends Exception {

    private SettingsLoadException() {
    }

    SettingsLoadException(SettingsAccessTag tag) {
        this();
    }

}
