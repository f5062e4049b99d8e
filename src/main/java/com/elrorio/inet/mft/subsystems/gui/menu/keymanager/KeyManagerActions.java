/*
 * Callback contract for a key manager panel: creating and importing keys, and editing or deleting
 * a secret key ring, a public key ring or a single public key. Each call passes the calling panel,
 * a fingerprint string and the BouncyCastle object.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface KeyManagerActions {

    void onCreate(KeyManagerPanel caller);
    void onImport(KeyManagerPanel caller);
    void editSecretKeyRing(KeyManagerPanel caller, String fingerprint, PGPSecretKeyRing value);
    void editPublicKeyRing(KeyManagerPanel caller, String fingerprint, PGPPublicKeyRing value);
    void deleteSecretKeyRing(KeyManagerPanel caller, String fingerprint, PGPSecretKeyRing value);
    void deletePublicKeyRing(KeyManagerPanel caller, String fingerprint, PGPPublicKeyRing value);
    void editPublicKey(KeyManagerPanel caller, String fingerprint, PGPPublicKey value);
    void deletePublicKey(KeyManagerPanel caller, String fingerprint, PGPPublicKey value);
}
