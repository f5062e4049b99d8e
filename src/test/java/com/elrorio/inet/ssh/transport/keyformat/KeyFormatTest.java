/*
 * Runs the RSA and DSS key formats through one shared sign-and-verify round trip. It also checks
 * the DSS raw signature length and that a blob of one algorithm cannot be read by the other
 * format.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

import org.junit.jupiter.api.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KeyFormatTest {

    /**
     * Generates a key pair and checks that the public key survives being written to a blob and
     * parsed back. It then signs data and verifies the signature. verifySignature must return
     * normally on a match and throw TransportException when the data differs.
     */
    private static void signAndVerify(KeyFormat format, String algorithm, int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(keySize);
        KeyPair keys = generator.generateKeyPair();
        byte[] data = "exchange hash".getBytes("US-ASCII");

        byte[] blob = format.format(keys.getPublic());
        assertEquals(keys.getPublic(), format.getKeyFrom(blob));
        // sign returns a wrapped signature. getSignatureFrom extracts the raw bytes that
        // verifySignature takes.
        byte[] signature = format.getSignatureFrom(format.sign(data, keys.getPrivate()));
        format.verifySignature(signature, data, format.getKeyFrom(blob));
        assertThrows(TransportException.class, () -> format.verifySignature(signature, "other".getBytes("US-ASCII"), keys.getPublic()));
    }

    @Test
    void rsaHostKeysAndSignaturesSurviveTheWireFormat() throws Exception {
        signAndVerify(new RSAKeyFormat(), "RSA", 1024);
    }

    @Test
    void dssSignaturesAreFortyRawBytesOnTheWire() throws Exception {
        signAndVerify(new DSSKeyFormat(), "DSA", 1024);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        DSSKeyFormat format = new DSSKeyFormat();
        // A DSS signature is r and s, 20 bytes each, so the raw form has 40 bytes.
        assertEquals(40, format.getSignatureFrom(format.sign(new byte[] {1, 2, 3}, keys.getPrivate())).length);
    }

    @Test
    void aBlobOfAnotherAlgorithmIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        byte[] rsaBlob = new RSAKeyFormat().format(generator.generateKeyPair().getPublic());
        // An RSA blob names another algorithm, so the DSS format must refuse it rather than build
        // a key.
        assertThrows(TransportException.class, () -> new DSSKeyFormat().getKeyFrom(rsaBlob));
    }
}
