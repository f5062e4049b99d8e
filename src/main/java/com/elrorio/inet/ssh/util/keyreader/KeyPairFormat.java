package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/** Reads a key pair from the bytes of a private key file of one format. */
public interface KeyPairFormat {

    /**
     * Data this format cannot read raises FormatException.
     */
    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
