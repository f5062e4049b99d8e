/*
 * Generates an RSA key pair with a self-signed certificate, stores it in a PKCS12 key store made
 * by KeyStoreTools, and writes the store with KeyStoreWriter under a password. It then loads the
 * bytes back with the standard KeyStore API to check that the key and chain survive and that a
 * wrong password fails.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.keystore.KeyStoreTools;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KeyStoreWriterTest {

    @Test
    void writtenKeyStoreLoadsBackOnlyWithItsPassword() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(new X500Principal("CN=server"));
        certificates.setSubjectDN(new X500Principal("CN=server"));
        certificates.setNotBefore(new Date());
        // 86400000 milliseconds is one day, so the certificate is valid from now until the same
        // time tomorrow.
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        // The chain holds only the self-signed certificate, signed with the pair's own private
        // key.
        Certificate[] chain = {certificates.generate(pair.getPrivate())};

        // as the server stores a key pair: a store made with KeyStoreTools, written under the store password
        KeyStore store = KeyStoreTools.create("PKCS12", "", null);
        // The entry password matches the password used to write the store, so a single password
        // reads back both the store and the key.
        store.setKeyEntry("server", pair.getPrivate(), "secret".toCharArray(), chain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new KeyStoreWriter("secret").write(store, out);

        KeyStore loaded = KeyStore.getInstance("PKCS12");
        loaded.load(new ByteArrayInputStream(out.toByteArray()), "secret".toCharArray());
        assertEquals(pair.getPrivate(), loaded.getKey("server", "secret".toCharArray()));
        assertArrayEquals(chain, loaded.getCertificateChain("server"));
        // With the wrong password, the PKCS12 integrity check fails, and KeyStore.load reports
        // that as an IOException.
        assertThrows(IOException.class, () -> KeyStore.getInstance("PKCS12")
                .load(new ByteArrayInputStream(out.toByteArray()), "wrong".toCharArray()));
    }
}
