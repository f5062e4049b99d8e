/*
 * Callback contract receiving a KeyPasswordDialog2 on accept, decline and remove.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface SecretKeyDialogListener {

    public void onAccept(KeyPasswordDialog2 dialog);

    public void onDecline(KeyPasswordDialog2 dialog);

    public void onRemove(KeyPasswordDialog2 dialog);
}
