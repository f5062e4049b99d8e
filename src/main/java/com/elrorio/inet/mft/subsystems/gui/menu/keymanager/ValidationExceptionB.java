/*
 * Checked exception that only wraps a cause; its message comes from the cause's toString.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class ValidationExceptionB extends Exception {

    ValidationExceptionB(Throwable cause) {
        super(cause);
    }
}
