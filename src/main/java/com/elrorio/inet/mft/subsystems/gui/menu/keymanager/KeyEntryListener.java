/*
 * Callback through which a SecretKeyRingDialog reports that an entry was selected or changed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyEntryListener {

    void onEntrySelected(SecretKeyRingDialog containing);

    void onEntryChanged(SecretKeyRingDialog containing);
}
