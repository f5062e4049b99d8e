/*
 * Checked exception that only wraps a cause; its message becomes cause.toString().
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice;

class ValidationException extends Exception {

    ValidationException(Throwable cause) {
        super(cause);
    }
}
