/*
 * A checked exception with no message or cause; the package-private constructor ignores its
 * KeyManagerStub argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerAccessException extends Exception {

    private KeyManagerAccessException() {}

    KeyManagerAccessException(KeyManagerStub keyManagerStub) {
        this();
    }

}
