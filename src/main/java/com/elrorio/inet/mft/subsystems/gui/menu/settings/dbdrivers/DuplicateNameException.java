/*
 * Checked exception that only wraps the cause it is given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

class DuplicateNameException extends Exception {

    DuplicateNameException(Throwable cause) {
        super(cause);
    }
}
