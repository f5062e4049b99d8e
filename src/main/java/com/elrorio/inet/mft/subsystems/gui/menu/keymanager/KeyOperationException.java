/*
 * A checked exception with only a private constructor, so only this class can create instances.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyOperationException extends Exception {

    private KeyOperationException() {
    }
}
