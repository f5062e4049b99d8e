/*
 * Checked exception with no message; the constructor takes a handle argument but does not keep it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException5 extends Exception {

    private KeyManagerException5() {
    }

    KeyManagerException5(KeyManagerHandle handler) {
        this();
    }
}
