/*
 * Checked exception that only wraps the cause it is given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

class UsernameRequiredException extends Exception {

    UsernameRequiredException(Throwable cause) {
        super(cause);
    }
}
