/*
 * Callback through which a KeyPasswordDialog3 reports opening, closing and updates, and whether
 * the user accepted, took the alternate action or cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface PasswordDialogListener {

    void onOpened(KeyPasswordDialog3 source);

    void onClosed(KeyPasswordDialog3 source);

    void onUpdated(KeyPasswordDialog3 source);

    void onAccept(KeyPasswordDialog3 arg0);

    void onAlternate(KeyPasswordDialog3 arg0);

    void onCancel(KeyPasswordDialog3 arg0);
}
