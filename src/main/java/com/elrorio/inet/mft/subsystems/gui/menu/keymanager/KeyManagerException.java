/*
 * A checked exception carrying no message or cause; its stub argument is unused.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException extends Exception {

    private KeyManagerException() {}

    KeyManagerException(KeyManagerStub keyManagerStub) {
        this();
    }
}
