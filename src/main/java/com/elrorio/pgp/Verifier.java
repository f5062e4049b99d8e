/*
 * Checks a detached signature of a byte array against the keys of one public key ring. Every
 * failure is reported as an exception instead of a return value. The signature may be binary or
 * ASCII-armored, since PGPUtil.getDecoderStream accepts both.
 */
package com.elrorio.pgp;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

import java.io.ByteArrayInputStream;
import java.security.SignatureException;

/**
 * Checks detached OpenPGP signatures against a public key ring.
 */
public class Verifier {

    private final PGPPublicKeyRing verificationKeys;

    public Verifier(PGPPublicKeyRing verificationKeys) {
        this.verificationKeys = verificationKeys;
    }

    /** Throws if signature isn't a good signature of message by one of the ring's keys. */
    public void process(byte[] message, byte[] signature) throws Exception {
        PGPObjectFactory objects = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature)));
        Object object = objects.nextObject();
        if (!(object instanceof PGPSignatureList)) {
            throw new SignatureException("No OpenPGP signature found");
        }
        // Only the first signature in the list is checked.
        PGPSignature pgpSignature = ((PGPSignatureList) object).get(0);
        // The key is looked up by the signature's key ID. A ring without that ID leads to a
        // PublicKeyNotFoundException that shows the ID in hex.
        PGPPublicKey key = verificationKeys.getPublicKey(pgpSignature.getKeyID());
        if (key == null) {
            throw new PublicKeyNotFoundException(pgpSignature.getKeyID());
        }
        pgpSignature.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);
        pgpSignature.update(message);
        if (!pgpSignature.verify()) {
            throw new SignatureException("The OpenPGP signature does not match the message");
        }
    }
}
