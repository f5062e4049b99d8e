/*
 * Checked exception without a message; its package-visible constructor ignores the
 * KeyManagerPlaceholder2 argument it receives.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException2 extends Exception {

    private KeyManagerException2() {
    }

    KeyManagerException2(KeyManagerPlaceholder2 placeholder) {
        this();
    }
}
