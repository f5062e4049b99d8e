package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener4 {

    void onKeyPairReady(KeyPairController controller, String description, KeyPairRecord record);

    void onCancel(KeyPairController controller);
}
