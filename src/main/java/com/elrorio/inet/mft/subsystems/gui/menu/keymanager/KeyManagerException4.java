/*
 * Checked exception with no message; the constructor ignores its handle argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException4 extends Exception {
    private KeyManagerException4() {
    }

    KeyManagerException4(KeyManagerHandle handle) {
        this();
    }
}
