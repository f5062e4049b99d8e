package com.elrorio.util.keystore.files;

import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;

/**
 * Writes the private key of a key pair in its PKCS#8 encoding.
 */
public class Pkcs8KeyPairWriter implements DataWriter<KeyPair> {

    /**
     * Only the private key is written and the public key is dropped; the stream is neither flushed
     * nor closed.
     */
    public void write(KeyPair keyPair, OutputStream out) throws IOException {
        out.write(keyPair.getPrivate().getEncoded());
    }
}
