/*
 * Checked exception with no message or cause, signalled purely by its type.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

class EmptyPasswordException extends Exception {

    EmptyPasswordException() {
    }
}
