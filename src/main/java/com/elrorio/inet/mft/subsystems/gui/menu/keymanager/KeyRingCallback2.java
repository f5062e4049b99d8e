package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Callback through which an import controller reports its result.
 */
public interface KeyRingCallback2 {

    /**
     * Public key is ready.
     *
     * @param controller - controller with processing result
     * @param alias      - key name set during import
     * @param keyRing    - public key
     */
    void putPublicKeyRing(KeyImportController2 controller, String alias, PGPPublicKeyRing keyRing);

    /**
     * Secret key is ready.
     *
     * @param controller - controller with processing result
     * @param alias      - key name set during import
     * @param keyRing    - secret key
     */
    void putSecretKeyRing(KeyImportController2 controller, String alias, PGPSecretKeyRing keyRing);

    /**
     * Import is cancelled.
     *
     * @param controller - source controller
     */
    void onImportViewReady(KeyImportController2 controller);
}
