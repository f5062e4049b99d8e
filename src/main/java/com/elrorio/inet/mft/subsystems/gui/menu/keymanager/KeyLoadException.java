/*
 * Package-private checked exception with no message or cause.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyLoadException extends Exception {

    KeyLoadException() {
        super();
    }

}
