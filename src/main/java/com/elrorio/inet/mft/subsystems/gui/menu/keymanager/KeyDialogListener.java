/*
 * Callback contract receiving a KeyEntryDialog on accept, decline and remove.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyDialogListener {

    public void onAccept(KeyEntryDialog dialog);

    public void onDecline(KeyEntryDialog dialog);

    public void onRemove(KeyEntryDialog dialog);
}
