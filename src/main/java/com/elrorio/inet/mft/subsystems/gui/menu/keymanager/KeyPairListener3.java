package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener3 {
    void onKeyPairCreated(KeyPairTask task, String alias, KeyPairRecord keyPair);

    void onCancelled(KeyPairTask task);
}
