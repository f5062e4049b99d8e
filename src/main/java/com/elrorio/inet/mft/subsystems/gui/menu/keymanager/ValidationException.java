/*
 * Checked exception that only wraps a cause; its message comes from the cause's toString.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class ValidationException extends Exception {

    ValidationException(Throwable cause) {
        super(cause);
    }
}
