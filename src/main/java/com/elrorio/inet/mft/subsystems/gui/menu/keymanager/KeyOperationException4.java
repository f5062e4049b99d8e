/*
 * Checked exception with only a no-argument constructor, so no message.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

class KeyOperationException4 extends Exception {

    KeyOperationException4() {
        super();
    }
}
