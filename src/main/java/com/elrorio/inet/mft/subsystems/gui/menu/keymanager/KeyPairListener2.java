package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener2 {

    void keyPairLoaded(KeyPairLoadTask source, KeyPairRecord keyPair);

    void keyPairNotLoaded(KeyPairLoadTask source);
}
