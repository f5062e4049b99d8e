/*
 * Checked exception for the password, carrying only a message.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

class PasswordException extends Exception {

    PasswordException(String message) {
        super(message);
    }
}
