/*
 * Writes a generated RSA key pair and checks that the output bytes are the private key in PKCS#8
 * encoding. It does so by decoding them with the standard RSA key factory and comparing the result
 * with the original key.
 */
package com.elrorio.util.keystore.files;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class Pkcs8KeyPairWriterTest {

    @Test
    void writtenPrivateKeyReadsBackAsPkcs8() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new Pkcs8KeyPairWriter().write(pair, out);

        assertEquals(pair.getPrivate(), KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(out.toByteArray())));
    }
}
