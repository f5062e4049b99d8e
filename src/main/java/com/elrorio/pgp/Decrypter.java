/*
 * Turns OpenPGP data back into plain bytes, either from a byte array or from one file into
 * another. Both public methods lead to the private stream method. It wraps the input in a
 * PgpDecryptingStream built from the three constructor values, then copies the result out with
 * Encrypter.pipe.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decrypts OpenPGP data with a secret key ring, and checks its signature when given
 * verification keys.
 */
public class Decrypter {

    private final PGPSecretKeyRing decryptionKeys;
    private final char[] passphrase;
    private final PGPPublicKeyRing verificationKeys;

    public Decrypter(PGPSecretKeyRing decryptionKeys, char[] passphrase, PGPPublicKeyRing verificationKeys) {
        this.decryptionKeys = decryptionKeys;
        this.passphrase = passphrase;
        this.verificationKeys = verificationKeys;
    }

    /**
     * The whole plaintext is collected in memory before it is returned.
     */
    public byte[] decrypt(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decrypt(new ByteArrayInputStream(data), out);
        return out.toByteArray();
    }

    /**
     * The nested try blocks close the destination before the source. The source is still closed if
     * opening the destination throws.
     */
    public void decrypt(File source, File destination) throws Exception {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                decrypt(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void decrypt(InputStream in, OutputStream out) throws Exception {
        InputStream decrypted = new PgpDecryptingStream(in, decryptionKeys, passphrase, verificationKeys);
        Encrypter.pipe(decrypted, out);
        decrypted.close();
    }
}
