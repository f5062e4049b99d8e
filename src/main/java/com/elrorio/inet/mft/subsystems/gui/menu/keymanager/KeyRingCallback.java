/*
 * Callbacks from a PgpKeyRingTask: one delivers a secret key ring with its fingerprint, the other
 * a key-entry event.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface KeyRingCallback {

    void onSecretKeyRing(PgpKeyRingTask caller, String fingerprint, PGPSecretKeyRing value);
    void onKeyEntry(PgpKeyRingTask caller);
}
