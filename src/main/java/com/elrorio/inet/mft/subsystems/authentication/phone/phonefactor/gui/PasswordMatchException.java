/*
 * Checked exception for password confirmation, carrying only a message.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

class PasswordMatchException extends Exception {

    PasswordMatchException(String message) {
        super(message);
    }
}
