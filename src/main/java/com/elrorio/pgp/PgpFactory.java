package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Makes the objects that encrypt, decrypt, sign and verify OpenPGP data.
 */
public interface PgpFactory {

    /**
     * @param encryptionKey      the recipient's key
     * @param signingKey         the key to sign with, or null for unsigned data
     * @param signerUserId       the signer's user ID
     * @param withIntegrityCheck add an integrity (MDC) packet
     * @param compress           compress the data
     * @param armor              write ASCII armor
     */
    Encrypter createEncrypter(PGPPublicKey encryptionKey, PGPPrivateKey signingKey, String signerUserId,
                              boolean withIntegrityCheck, boolean compress, boolean armor);

    /**
     * verificationKeys holds the keys the message's signature is checked against. The passphrase
     * unlocks the secret keys.
     */
    Decrypter createDecrypter(PGPSecretKeyRing decryptionKeys, char[] passphrase, PGPPublicKeyRing verificationKeys);

    /**
     * In DefaultPgpFactory a null user ID leaves out the signer-user-ID subpacket.
     */
    Signer createSigner(PGPPrivateKey signingKey, String signerUserId);

    Verifier createVerifier(PGPPublicKeyRing verificationKeys);
}
