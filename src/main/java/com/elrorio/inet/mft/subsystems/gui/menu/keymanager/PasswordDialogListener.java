package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface PasswordDialogListener {

    void onOpened(KeyPasswordDialog3 source);

    void onClosed(KeyPasswordDialog3 source);

    void onUpdated(KeyPasswordDialog3 source);

}
