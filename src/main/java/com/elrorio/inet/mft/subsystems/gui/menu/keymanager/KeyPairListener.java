/*
 * Callbacks from a KeyPairGenerationTask: one for a cancel, and one that carries the generated
 * KeyPairRecord.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.keystore.KeyPairRecord;

public interface KeyPairListener {

    void onGenerationCancelled(KeyPairGenerationTask source);

    void onKeyPairGenerated(KeyPairGenerationTask source, KeyPairRecord record);
}
