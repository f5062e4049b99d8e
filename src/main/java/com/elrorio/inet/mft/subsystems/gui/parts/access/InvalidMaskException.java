/*
 * Checked exception with no message; the IpMaskPresenter passed to its constructor is not stored.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

class InvalidMaskException extends Exception {

    private InvalidMaskException() {
    }

    InvalidMaskException(IpMaskPresenter owner) {
        this();
    }
}
