/*
 * Checked exception with no message; its package constructor ignores the KeyManagerMarker it
 * receives.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException6 extends Exception {

    KeyManagerException6(KeyManagerMarker marker) {
        this();
    }

    private KeyManagerException6() {
    }

}
