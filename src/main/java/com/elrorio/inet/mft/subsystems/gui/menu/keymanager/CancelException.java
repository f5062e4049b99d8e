/*
 * Checked exception with only a package-private no-argument constructor, and no message or cause.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class CancelException extends Exception {

    CancelException() {
    }
}
