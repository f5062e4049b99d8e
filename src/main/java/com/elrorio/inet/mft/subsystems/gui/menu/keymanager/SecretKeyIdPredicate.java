/*
 * Matches a secret key ring that holds a secret key with the given ID, master or subkey, by
 * checking the ring's lookup result for null.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.util.functor.UnaryPredicate;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class SecretKeyIdPredicate extends UnaryPredicate<PGPSecretKeyRing> {

    private final long keyId;

    public SecretKeyIdPredicate(long keyId) {
        this.keyId = keyId;
    }

    @Override
    public boolean evaluate(PGPSecretKeyRing keyRing) {

        return keyRing.getSecretKey(keyId) != null;
    }
}
