/*
 * Checked exception with no message or cause, created through a constructor that takes a
 * KeyManagerStub2.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyOperationException2 extends Exception {

    private KeyOperationException2() {
    }

    KeyOperationException2(KeyManagerStub2 source) {
        this();
    }
}
