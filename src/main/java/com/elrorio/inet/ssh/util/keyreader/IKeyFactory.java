package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/** Derives the cipher key and IV that protect a private key file from its passphrase. */
public interface IKeyFactory {

    /**
     * Throws when the platform offers no such algorithm for the key.
     */
    Key createKey(String algorithm, int keyLength) throws NoSuchAlgorithmException;

    byte[] createIv(int blockSize);
}
