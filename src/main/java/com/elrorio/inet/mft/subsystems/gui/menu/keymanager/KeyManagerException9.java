/*
 * Checked exception carrying no message; its package-visible constructor ignores the argument it
 * is given.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException9 extends Exception {

    private KeyManagerException9() {
    }

    KeyManagerException9(Object marker) {
        this();
    }

}
