/*
 * Encrypts to one public key with AES-128, and signs with SHA-256, compresses, adds an integrity
 * check or armors the output as the constructor flags decide. Every public method ends in the
 * private encrypt, which needs the literal data's name, length and modification time. Byte arrays
 * use the console name and the current time, and files use their own name, size and last-modified
 * time. Other streams are first spooled to a temporary file so that their length is known. The
 * static pipe copies bytes and also serves Decrypter.
 */
package com.elrorio.pgp;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Encrypts data for one recipient (AES-128), and signs it when given a signing key.
 */
public class Encrypter {

    private final PGPPublicKey encryptionKey;
    private final PGPPrivateKey signingKey;
    private final String signerUserId;
    private final boolean withIntegrityCheck;
    private final boolean compress;
    private final boolean armor;

    public Encrypter(PGPPublicKey encryptionKey, PGPPrivateKey signingKey, String signerUserId,
                     boolean withIntegrityCheck, boolean compress, boolean armor) {
        this.encryptionKey = encryptionKey;
        this.signingKey = signingKey;
        this.signerUserId = signerUserId;
        this.withIntegrityCheck = withIntegrityCheck;
        this.compress = compress;
        this.armor = armor;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The declared length comes from the array itself: a 10-byte array is announced as 10
        // bytes before any byte is piped.
        encrypt(new ByteArrayInputStream(data), out, PGPLiteralData.CONSOLE, data.length, new Date());
        return out.toByteArray();
    }

    public void encrypt(File source, File destination) throws Exception {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                // The declared length is the file's size when this call reads it, before the
                // file's bytes are piped.
                encrypt(in, out, source.getName(), source.length(), new Date(source.lastModified()));
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Encrypts the whole stream; an OpenPGP literal packet needs the length, so it is buffered first. */
    public void encrypt(InputStream in, OutputStream out) throws Exception {
        // The outer finally deletes the temporary file whether copying or encrypting throws.
        File buffer = File.createTempFile("pgp", ".tmp");
        try {
            OutputStream copy = new FileOutputStream(buffer);
            try {
                pipe(in, copy);
            } finally {
                copy.close();
            }
            InputStream data = new FileInputStream(buffer);
            try {
                encrypt(data, out, PGPLiteralData.CONSOLE, buffer.length(), new Date());
            } finally {
                data.close();
            }
        } finally {
            buffer.delete();
        }
    }

    private void encrypt(InputStream in, OutputStream out, String name, long length, Date modified) throws Exception {
        // Without a signing key, 0 is passed as the signature algorithm, and algorithmOf is
        // skipped because it would dereference the null key.
        PgpEncryptingStream encrypted = new PgpEncryptingStream(out, SymmetricKeyAlgorithmTags.AES_128, encryptionKey,
                signingKey, signingKey != null ? DefaultPgpFactory.algorithmOf(signingKey) : 0, HashAlgorithmTags.SHA256,
                signerUserId, name, length, modified, withIntegrityCheck, compress, armor);
        pipe(in, encrypted);
        encrypted.close();
    }

    static void pipe(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream, so each chunk of up to 8192 bytes is written as
        // soon as it is read. Neither stream is closed here.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
