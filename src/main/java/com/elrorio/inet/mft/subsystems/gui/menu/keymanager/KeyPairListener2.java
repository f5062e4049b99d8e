/*
 * Callbacks through which a KeyPairLoadTask reports a loaded key pair record, or that the load was
 * cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener2 {

    void onKeyPairLoaded(KeyPairLoadTask source, KeyPairRecord keyPair);

    void onLoadCancelled(KeyPairLoadTask source);
}
