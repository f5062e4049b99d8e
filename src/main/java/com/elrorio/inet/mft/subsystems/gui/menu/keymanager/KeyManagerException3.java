/*
 * Checked exception whose only non-private constructor takes a KeyManagerPlaceholderTwo and
 * ignores it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyManagerException3 extends Exception {

    private KeyManagerException3() {}

    KeyManagerException3(KeyManagerPlaceholderTwo keymanagerplaceholder) {
        this();
    }
}
