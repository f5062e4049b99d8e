package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

/**
 * <p>Provides a wrapper for producing PGP encrypted, signed, or compressed OpenPGP message format. The stream instance is constructed with optional cryptographic settings
 * for encrypting, signing, compressing, or armoring the message.  If encrypted, signed, or armored, a corresponding header is prepended and written to output.</p>
 *
 * @see PgpDecryptingStream
 */
public class PgpEncryptingStream extends OutputStream {

    private final OutputStream rawOutput;
    private final OutputStream armorOutput;
    private final OutputStream encryptedOutput;
    private final OutputStream compressedOutput;
    private final OutputStream literalOutput;
    private final PGPSignatureGenerator signatureGenerator;
    private static final String providerName = decodeString(decodeChars(""));


    /**
     * Creates a new instance of PgpEncryptingStream with the specified output stream, encryption algorithm, PGP public key, compression algorithm, and PGP private key.
     *
     * @param dest              the destination stream to write file contents, never {@code null}
     * @param symmetricAlgorithm the PGP encryption algorithm
     * @param pk                the public encryption key for the recipient, or {@code null} for unencrypted data
     * @param signedWithKey     the private signing key, or {@code null} for unsigned data
     * @param signatureKeyAlgorithm the key algorithm used to create signature
     * @param digestAlgorithm hash algorithm used to generate signature
     * @param signatureUserId the signer user Id or {@code null} to omit it
     * @param fileName the file name of encrypted file
     * @param fileLength the length of the file to be encrypted
     * @param lastModified the last modified date of the encrypted file
     * @param withIntegrityCheck use integrity check and add MDC packet
     * @param handleCompression use compression
     * @param handleArmoring use armoring
     */
    public PgpEncryptingStream(OutputStream dest, int symmetricAlgorithm, PGPPublicKey pk, PGPPrivateKey signedWithKey,
                               int signatureKeyAlgorithm, int digestAlgorithm, String signatureUserId, String fileName,
                               long fileLength, Date lastModified, boolean withIntegrityCheck,
                               boolean handleCompression, boolean handleArmoring) throws Exception {
        Assert.notNull(dest);

        rawOutput = handleArmoring ? new BufferedOutputStream(dest) : dest;
        armorOutput = handleArmoring ? new ArmoredOutputStream(rawOutput) : rawOutput;
        encryptedOutput = createEncryptionLayer(armorOutput, symmetricAlgorithm, pk, withIntegrityCheck);
        compressedOutput = createCompressionLayer(encryptedOutput, handleCompression);
        signatureGenerator = createSignatureLayer(compressedOutput, signedWithKey, signatureKeyAlgorithm, digestAlgorithm, signatureUserId);
        literalOutput = new PGPLiteralDataGenerator().open(compressedOutput, 'b', fileName, fileLength, lastModified);
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int nextByte) throws IOException {
        literalOutput.write(nextByte);
        try {
            updateSignature(nextByte);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] data, int offset, int length) throws IOException {
        literalOutput.write(data, offset, length);
        try {
            updateSignature(data, offset, length);
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
        try {
            writeSignature(); // Write the signature at the end of the PGP file
        } catch (Exception e) {
            throw wrapException(e);
        } finally {
            //Close each stream successively to ensure proper file encryption
            IOTools.close(literalOutput);
            IOTools.close(compressedOutput);
            IOTools.close(encryptedOutput);
            IOTools.close(armorOutput);
            IOTools.close(rawOutput);
        }
    }

    private IOException wrapException(Exception e) {
        IOException exception = new IOException(e.getMessage());
        exception.initCause(e);
        return exception;
    }

    /* Initialization */

    private OutputStream createEncryptionLayer(OutputStream dest, int encryptionAlgorithm, PGPPublicKey pk, boolean withIntegrityCheck) throws Exception {
        if (pk == null) {
            return dest;
        }
        PGPEncryptedDataGenerator encrypted = new PGPEncryptedDataGenerator(encryptionAlgorithm, withIntegrityCheck, new SecureRandom(), providerName);
        encrypted.addMethod(pk);
        return encrypted.open(dest, new byte[1024]);
    }

    private OutputStream createCompressionLayer(OutputStream dest, boolean handleCompression) throws Exception {
        int algorithm = handleCompression ? PGPCompressedData.ZIP : PGPCompressedData.UNCOMPRESSED;
        return new BufferedOutputStream(new PGPCompressedDataGenerator(algorithm).open(dest));
    }

    private PGPSignatureGenerator createSignatureLayer(OutputStream dataOutput, PGPPrivateKey signedWithKey,
                                                    int signatureKeyAlgorithm, int digestAlgorithm, String signatureUserId) throws Exception {
        if (signedWithKey == null) {
            return null;
        }
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(signatureKeyAlgorithm, digestAlgorithm, providerName);
        signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, signedWithKey);

        if (signatureUserId != null) {
            PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
            spGen.setSignerUserID(false, signatureUserId);
            signatureGenerator.setHashedSubpackets(spGen.generate());
        }

        signatureGenerator.generateOnePassVersion(false).encode(dataOutput);
        return signatureGenerator;
    }

    /* Update signature if applicable */

    private void updateSignature(int nextByte) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update((byte)nextByte);
        }
    }

    private void updateSignature(byte[] data, int offset, int length) throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.update(data, offset, length);
        }
    }

    private void writeSignature() throws Exception {
        if (signatureGenerator != null) {
            signatureGenerator.generate().encode(literalOutput);
        }
    }

    /**
     * Ciphering data decoding
     */

    private static char[] decodeChars(String encodedChars) {
        char[] toDecodeChars = encodedChars.toCharArray();
        if (toDecodeChars.length < 2) {
            toDecodeChars[0] ^= (char)32;
        }
        return toDecodeChars;
    }

    private static String decodeString(char[] toDecodeChars) {
        for (int i = 0, c = toDecodeChars.length; i < c; i++) {
            int key = 32;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 109;
                    break;
            }
            toDecodeChars[i] = (char)(toDecodeChars[i] ^ (char)key);
        }
        return new String(toDecodeChars).intern();
    }
}
