package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

interface KeyPanelListener3 {

    void onAccept(PrivateKeyDialog keyPanel);

    void onDecline(PrivateKeyDialog keyPanel);

    void onRemove(PrivateKeyDialog keyPanel);
}
