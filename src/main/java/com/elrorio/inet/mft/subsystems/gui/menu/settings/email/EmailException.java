/*
 * A checked exception that is built only through the EmailExceptionAccess constructor.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

class EmailException extends Exception {

    private EmailException() {
    }

    EmailException(EmailExceptionAccess access) {
        this();
    }
}
