/*
 * Checked exception for the license directory, carrying only a message.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

class LicenseDirectoryException extends Exception {

    LicenseDirectoryException(String message) {
        super(message);
    }
}
