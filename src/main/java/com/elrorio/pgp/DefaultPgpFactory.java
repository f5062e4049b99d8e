/*
 * Passes its arguments unchanged to the Encrypter, Decrypter, Signer and Verifier constructors,
 * and registers the Bouncy Castle JCE provider when the class loads. Signer and Verifier ask for
 * that provider by name. algorithmOf supplies the key algorithm tag that Encrypter and Signer use
 * for signing.
 */
package com.elrorio.pgp;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.security.Security;

/**
 * The {@link PgpFactory} over the Bouncy Castle OpenPGP library, whose provider it registers.
 */
public class DefaultPgpFactory implements PgpFactory {

    static {
        // The provider is added only when absent, so an existing Bouncy Castle registration is
        // left in place.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public Encrypter createEncrypter(PGPPublicKey encryptionKey, PGPPrivateKey signingKey, String signerUserId,
                                     boolean withIntegrityCheck, boolean compress, boolean armor) {
        return new Encrypter(encryptionKey, signingKey, signerUserId, withIntegrityCheck, compress, armor);
    }

    public Decrypter createDecrypter(PGPSecretKeyRing decryptionKeys, char[] passphrase,
                                     PGPPublicKeyRing verificationKeys) {
        return new Decrypter(decryptionKeys, passphrase, verificationKeys);
    }

    public Signer createSigner(PGPPrivateKey signingKey, String signerUserId) {
        return new Signer(signingKey, signerUserId);
    }

    public Verifier createVerifier(PGPPublicKeyRing verificationKeys) {
        return new Verifier(verificationKeys);
    }

    /** The OpenPGP algorithm tag of a private key. */
    static int algorithmOf(PGPPrivateKey key) {
        // Only a JCA algorithm name of DSA, in any letter case, gives the DSA tag. Every other
        // name, RSA for example, gives the general RSA tag.
        String algorithm = key.getKey().getAlgorithm();
        if ("DSA".equalsIgnoreCase(algorithm)) {
            return org.bouncycastle.bcpg.PublicKeyAlgorithmTags.DSA;
        }
        return org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL;
    }
}
