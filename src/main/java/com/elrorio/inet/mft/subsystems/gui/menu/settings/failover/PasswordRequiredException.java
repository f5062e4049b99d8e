/*
 * Checked exception that only wraps the cause it is given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class PasswordRequiredException extends Exception {

    PasswordRequiredException(Throwable cause) {
        super(cause);
    }
}
