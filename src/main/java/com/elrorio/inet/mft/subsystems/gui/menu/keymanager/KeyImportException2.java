/*
 * Checked exception carrying no message or cause; the package-private constructor only delegates
 * to the private no-argument one.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyImportException2 extends Exception {

    private KeyImportException2() {
    }

    KeyImportException2(ThemeSelectionListener outer) {
        this();
    }
}
