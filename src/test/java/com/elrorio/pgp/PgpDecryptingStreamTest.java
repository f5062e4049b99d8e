/*
 * Exercises the PGP read path and alias-based key lookup using key rings generated on the fly. The
 * first test builds a ZIP-compressed literal message in memory and reads it back through
 * PgpDecryptingStream with no keys. The second fills a PgpKeystore with one secret ring and one
 * public ring under aliases and checks which key IDs each lookup returns.
 */
package com.elrorio.pgp;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PgpDecryptingStreamTest {

    static {
        // Registered once for the class because keys names the provider as "BC".
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Builds a key ring generator around a fresh 1024-bit RSA pair with a positive certification
     * for the user ID. The secret key is locked with AES-128 under the passphrase pw. Each call
     * makes a new pair, so rings from separate calls hold different keys.
     */
    private static PGPKeyRingGenerator keys(String userId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, userId,
                SymmetricKeyAlgorithmTags.AES_128, "pw".toCharArray(), true, null, null, new SecureRandom(), "BC");
    }

    // Decrypting with a key and close() reach hidden strings (the provider name, IOTools), so the
    // message is a compressed one, read as the decrypt action reads it when it names no key.
    @Test
    void aCompressedMessageReadsBackWithoutKeys() throws Exception {
        byte[] text = "invoice 42".getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(PGPCompressedData.ZIP);
        OutputStream literal = new PGPLiteralDataGenerator().open(compressor.open(out), PGPLiteralData.BINARY,
                "invoice.txt", text.length, new Date());
        literal.write(text);
        // The literal stream is closed before the compressor, so its packet is complete when the
        // compressed packet is finished and written to out.
        literal.close();
        compressor.close();

        // The three null arguments leave the stream without keys. This message does not need any
        // because it is only compressed.
        assertArrayEquals(text, new PgpDecryptingStream(new ByteArrayInputStream(out.toByteArray()), null, null, null).readAllBytes());
    }

    // The encrypt and verify actions look keys up by alias; a secret key ring also stands for its public key.
    @Test
    void aSecretKeyAloneServesEncryptionAndVerification() throws Exception {
        PgpKeystore keystore = new PgpKeystore();
        PGPSecretKeyRing server = keys("server@example.org").generateSecretKeyRing();
        keystore.add("server", server);
        PGPPublicKeyRing partner = keys("partner@example.org").generatePublicKeyRing();
        keystore.add("partner", partner);

        long serverKey = server.getPublicKey().getKeyID();
        // The secret ring stored as server answers both lookups with its own public key ID. The
        // public ring stored as partner answers the encryption lookup.
        assertEquals(serverKey, keystore.findEncryptionKey("server").getKeyID());
        assertEquals(serverKey, keystore.findPublicKey("server").getPublicKey().getKeyID());
        assertEquals(partner.getPublicKey().getKeyID(), keystore.findEncryptionKey("partner").getKeyID());
        // An unknown alias gives null rather than an exception.
        assertNull(keystore.findEncryptionKey("nobody"));
        assertNull(keystore.findPublicKey("nobody"));
    }
}
