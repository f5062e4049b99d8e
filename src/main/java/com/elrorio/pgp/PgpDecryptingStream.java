package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * <p>Provides a wrapper for reading PGP encrypted, signed, or compressed OpenPGP message format.</p>
 * <p/>
 * <p>A PGP signed-only message either consists of a One-Pass Signature Packet, followed
 * by (literal) data, optionally followed by a signature packet or consists of (literal)
 * data followed by a signature packet.</p>
 * <p/>
 * <p>A PGP compressed only message consists only of a (literal) data.</p>
 *
 * @see PgpEncryptingStream
 * @see PGPEncryptedDataList
 */
public class PgpDecryptingStream extends InputStream {

    private final InputStream sourceStream;
    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

    private PGPObjectFactory objectFactory;
    private Object currentObject;
    private PGPEncryptedDataList encryptedDataList;
    private PGPPublicKeyEncryptedData encryptedData;
    private PGPPrivateKey privateKey;
    private PGPOnePassSignature signatureVerifier;
    private InputStream dataStream;


    /**
     * Creates a new instance of PgpDecryptingStream with the specified input stream and PGP secret key to used to decrypt the content in the input stream.
     *
     * @param encryptedSource  the source encrypted stream, never {@code null}
     * @param secretKeyRing    the PGP secret key used to decrypt input stream, or {@code null} for unencrypted data
     * @param passphrase       the passphrase to unlock the key
     * @param publicVerifyKeys authenticated sender's public keys or {@code null}
     */
    public PgpDecryptingStream(InputStream encryptedSource, PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicVerifyKeys) {
        Assert.notNull(encryptedSource);
        sourceStream = encryptedSource;

        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicVerifyKeys;
    }


    /**
     * Read the next byte of data from the stream.
     * Calling this methods triggers parsing of the OpenPGP headers before any data until the message body is reached.  If decrypting, for example, the encrypted session public key is
     * looked up and used to decrypt the rest of the message.  If verifying a signature, this will extract the signer key and feed the read data to the verifier;
     * the signature appended to the end of the message is checked on close.
     *
     * @return the next byte of data, or -1 if reached end of message
     * @throws IOException if error occurs parsing the stream or reading data
     */
    public int read() throws IOException {
        ensureInitialized();

        final int nextByte = dataStream.read();
        try {
            updateSignature(nextByte);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }

        return nextByte;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] dest, int offset, int len) throws IOException {
        ensureInitialized();

        final int count = dataStream.read(dest, offset, len);
        try {
            updateSignature(dest, offset, count);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }

        return count;
    }

    /*
     * (non-Javadoc)
     * @see java.io.InputStream#close()
     * @see #read()
     */
    public void close() throws IOException {
        IOTools.close(dataStream);
        IOTools.close(sourceStream);

        try {
            verifySignature();
            verifyIntegrity();
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /* Initialization */

    private void ensureInitialized() throws IOException {
        if (dataStream != null) {
            return;
        }

        try {
            openDecoderStream(); //Initialize the decoders for signature lists, literal data, etc.
            readMessageStructure(); //Skip markers, or find and decrypt the encrypted data
            inflateIfCompressed(); //Inflate compressed message
            initSignatureVerification(); //If applicable, Initialize the signature
            openLiteralData(); //Open the stream to read from the literal data
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void openDecoderStream() throws Exception {
        final InputStream decoderStream = PGPUtil.getDecoderStream(sourceStream);
        objectFactory = new PGPObjectFactory(decoderStream);
    }

    private void readMessageStructure() throws Exception {
        if (secretKeyRing == null) {
            skipMarkers();
        }
        else {
            openEncryptedData();
        }
    }

    private void skipMarkers() throws Exception {
        do {
            currentObject = objectFactory.nextObject();
            if (currentObject == null) {
                throw new Exception(decodeString(decodeChars("")));
            }
        } while (currentObject instanceof PGPMarker);
    }

    private void openEncryptedData() throws Exception {
        findEncryptedDataList();
        selectDecryptionKey();
        decryptData();
    }

    private void findEncryptedDataList() throws IOException {
        Object nextObject;
        while((nextObject = objectFactory.nextObject()) != null) {
            if (nextObject instanceof PGPEncryptedDataList ) {
                encryptedDataList = (PGPEncryptedDataList) nextObject;
                break;
            }
        }
        if  ( encryptedDataList==null ) {
            throw new IOException(decodeString(decodeChars("")));
        }
    }

    private void selectDecryptionKey() throws Exception {
        Iterator encryptedDataIterator = encryptedDataList.getEncryptedDataObjects();
        while (encryptedDataIterator.hasNext()) {
            encryptedData = (PGPPublicKeyEncryptedData) encryptedDataIterator.next();
            privateKey = findPrivateKey();
            if (privateKey != null) {
                return;
            }
        }
        throw new SecretKeyNotFoundException();
    }

    private PGPPrivateKey findPrivateKey() throws Exception {
        final long keyId = encryptedData.getKeyID();
        final PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyId);
        return secretKey == null ? null : secretKey.extractPrivateKey(passphrase, decodeString(decodeChars("")));
    }

    private void decryptData() throws PGPException, NoSuchProviderException, java.io.IOException {
        InputStream decryptedStream = encryptedData.getDataStream(privateKey, decodeString(decodeChars("")));
        currentObject = new PGPObjectFactory(decryptedStream).nextObject();
    }

    private void inflateIfCompressed() throws Exception {
        if (currentObject instanceof PGPCompressedData) {
            BufferedInputStream uncompressedStream = new BufferedInputStream(((PGPCompressedData) currentObject).getDataStream());
            objectFactory = new PGPObjectFactory(uncompressedStream);
            currentObject = objectFactory.nextObject();
        }
    }

    private void initSignatureVerification() throws Exception {
        if (publicKeyRing != null) {
            if (!(currentObject instanceof PGPOnePassSignatureList)) {
                throw new IOException("Message is not signed");
            }
            signatureVerifier = ((PGPOnePassSignatureList) currentObject).get(0);
            PGPPublicKey verificationKey = findVerificationKey();
            signatureVerifier.initVerify(verificationKey, decodeString(decodeChars("")));
        }
    }

    private PGPPublicKey findVerificationKey() throws Exception {
        PGPPublicKey verificationKey = publicKeyRing.getPublicKey(signatureVerifier.getKeyID());
        if (verificationKey == null) {
            throw new PublicKeyNotFoundException(signatureVerifier.getKeyID());
        }
        return verificationKey;
    }

    private void openLiteralData() throws Exception {
        if (currentObject instanceof PGPLiteralData) {
            dataStream = ((PGPLiteralData) currentObject).getInputStream();
        } else if (currentObject instanceof PGPOnePassSignatureList) {
            dataStream = ((PGPLiteralData) objectFactory.nextObject()).getInputStream();
        } else {
            throw new IOException(decodeString(decodeChars("")));
        }
    }

    /* Update signature if applicable */

    private void updateSignature(int nextByte) throws Exception {
        if (nextByte != -1 && signatureVerifier != null) {
            signatureVerifier.update((byte)nextByte);
        }
    }

    private void updateSignature(byte[] data, int offset, int length) throws Exception {
        if (length != -1 && signatureVerifier != null) {
            signatureVerifier.update(data, offset, length);
        }
    }

    private void verifySignature() throws Exception {
        if (signatureVerifier == null) {
            return;
        }
        PGPSignatureList signatureList = (PGPSignatureList) objectFactory.nextObject();
        if (!signatureVerifier.verify(signatureList.get(0))) {
            throw new IOException(decodeString(decodeChars("")));
        }
    }

    private void verifyIntegrity() throws Exception {
        if (encryptedData != null && encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
            throw new IOException("Message integrity check failed");
        }
    }

    /**
     * Ciphered data decoding
     */

    private static char[] decodeChars(String encodedChars) {
        char[] toDecodeChars = encodedChars.toCharArray();
        if (toDecodeChars.length < 2) {
            toDecodeChars[0] ^= (char)40;
        }
        return toDecodeChars;
    }

    private static String decodeString(char[] toDecodeChars) {
        for (int i = 0, c = toDecodeChars.length; i < c; i++) {
            int key = 40;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 87;
                    break;
            }
            toDecodeChars[i] = (char)(toDecodeChars[i] ^ (char)key);
        }
        return new String(toDecodeChars).intern();
    }
}
