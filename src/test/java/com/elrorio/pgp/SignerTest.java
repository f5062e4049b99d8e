/*
 * Signs a message with a freshly generated RSA key through DefaultPgpFactory. It then checks that
 * the armored signature verifies only against the same bytes, and only with the signer's public
 * ring.
 */
package com.elrorio.pgp;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.jupiter.api.Test;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SignerTest {

    /**
     * Makes a 1024-bit RSA pair under a positive certification for the user ID, with the secret
     * key locked by AES-128 and the passphrase pw.
     */
    private static PGPKeyRingGenerator keys(String userId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, userId,
                SymmetricKeyAlgorithmTags.AES_128, "pw".toCharArray(), true, null, null, new SecureRandom(), "BC");
    }

    @Test
    void signaturesVerifyOnlyForTheSignedMessage() throws Exception {
        PgpFactory factory = new DefaultPgpFactory();
        PGPKeyRingGenerator signer = keys("signer@example.org");
        byte[] message = "pay 100 to bob".getBytes("UTF-8");
        // The private key is unlocked with the same passphrase that locked it. Passing true to
        // process yields ASCII-armored output, which is checked by its header line.
        byte[] signature = factory.createSigner(
                signer.generateSecretKeyRing().getSecretKey().extractPrivateKey("pw".toCharArray(), "BC"),
                "signer@example.org").process(message, true);
        assertTrue(new String(signature, "US-ASCII").startsWith("-----BEGIN PGP SIGNATURE-----"));

        Verifier verifier = factory.createVerifier(signer.generatePublicKeyRing());
        verifier.process(message, signature);
        // A changed amount must fail with SignatureException. A ring from another generator holds
        // a different key, so verifying with it must fail with PublicKeyNotFoundException.
        assertThrows(SignatureException.class, () -> verifier.process("pay 900 to bob".getBytes("UTF-8"), signature));
        assertThrows(PublicKeyNotFoundException.class, () -> factory
                .createVerifier(keys("other@example.org").generatePublicKeyRing()).process(message, signature));
    }
}
