/*
 * Checked exception with no message and no cause, so only its type carries meaning.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

class EmptyNameException extends Exception {

    EmptyNameException() {
    }
}
