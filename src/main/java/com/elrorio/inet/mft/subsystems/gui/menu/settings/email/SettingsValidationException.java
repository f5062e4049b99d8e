/*
 * Checked validation exception without a message, built only via the package-private constructor
 * with an ignored SettingsAccessTag.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class SettingsValidationException extends Exception {

    private SettingsValidationException() {
    }

    SettingsValidationException(SettingsAccessTag tag) {
        this();
    }

}
