/*
 * Receives the outcome of a KeyGenerationController: either an alias with its key pair, or
 * cancellation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener3 {
    void onKeyPairCreated(KeyGenerationController task, String alias, KeyPairRecord keyPair);

    void onCancelled(KeyGenerationController task);
}
