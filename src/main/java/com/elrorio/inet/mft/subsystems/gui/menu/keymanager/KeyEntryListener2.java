/*
 * Callbacks telling a KeyOptionDialog's owner whether it was confirmed or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyEntryListener2 {

    void onConfirm(KeyOptionDialog source);
    void onCancel(KeyOptionDialog source);

}
