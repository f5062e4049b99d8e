/*
 * Checked exception with no message; its package constructor ignores the SyslogSettingsPresenter
 * argument.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

class LogReadException extends Exception {

    private LogReadException() {
    }

    LogReadException(SyslogSettingsPresenter owner) {
        this();
    }
}
