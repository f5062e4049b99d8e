/*
 * Checked exception with no message or cause, created through a constructor that takes a
 * KeyManagerStub2.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyImportException extends Exception {

    private KeyImportException() {
    }


    KeyImportException(KeyManagerStub2 source) {
        this();
    }
}
