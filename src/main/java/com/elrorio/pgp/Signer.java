/*
 * Produces a detached binary-document signature of a byte array with the private key and SHA-256.
 * When a user ID is given, it is put in a hashed subpacket. The encoded signature is returned as
 * raw bytes or wrapped in ASCII armor.
 */
package com.elrorio.pgp;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Makes detached OpenPGP signatures (SHA-256).
 */
public class Signer {

    private final PGPPrivateKey signingKey;
    private final String signerUserId;

    public Signer(PGPPrivateKey signingKey, String signerUserId) {
        this.signingKey = signingKey;
        this.signerUserId = signerUserId;
    }

    /** The detached signature of data, ASCII-armored if asked. */
    public byte[] process(byte[] data, boolean armor) throws Exception {
        PGPSignatureGenerator generator = new PGPSignatureGenerator(DefaultPgpFactory.algorithmOf(signingKey),
                HashAlgorithmTags.SHA256, BouncyCastleProvider.PROVIDER_NAME);
        generator.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);
        // With a null user ID no hashed subpackets are set, so the signature carries no user ID.
        if (signerUserId != null) {
            PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
            subpackets.setSignerUserID(false, signerUserId);
            generator.setHashedSubpackets(subpackets.generate());
        }
        generator.update(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OutputStream out = armor ? new ArmoredOutputStream(bytes) : bytes;
        generator.generate().encode(out);
        // Closing an armored stream writes its closing armor lines into the byte buffer, so the
        // close must come before the bytes are read out.
        out.close();
        return bytes.toByteArray();
    }
}
