/*
 * Receives a PgpSelfSigner's result: either a newly certified public key ring under its alias, or
 * a plain finish.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPPublicKeyRing;

public interface PgpSignerListener {

    void putImportedPublicKeyRing(PgpSelfSigner signer, String alias, PGPPublicKeyRing publicKeyRing);

    void onImportReady(PgpSelfSigner signer);
}
