/*
 * Wraps two Blowfish ciphers in ECB mode without padding, both keyed with the same bytes, and
 * turns each call into exactly one block. A bad key fails at construction with
 * IllegalArgumentException, and a failure during a block fails with IllegalStateException.
 */
package com.elrorio;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Blowfish block cipher keyed with the given bytes, used block by block (8 bytes).
 */
public class StreamCipher {

    /**
     * Separate Cipher objects stay fixed in their own mode, so encrypting and decrypting blocks
     * can be interleaved.
     */
    private final Cipher encrypter;
    private final Cipher decrypter;

    public StreamCipher(byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
            encrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
            encrypter.init(Cipher.ENCRYPT_MODE, spec);
            decrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decrypter.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int getBlockSize() {
        return encrypter.getBlockSize();
    }

    public void encryptBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        process(encrypter, input, inputOffset, output, outputOffset);
    }

    public void decryptBlock(byte[] input, int inputOffset, byte[] output, int outputOffset) {
        process(decrypter, input, inputOffset, output, outputOffset);
    }

    private void process(Cipher cipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        try {
            // The length is always getBlockSize(), 8 for Blowfish, so 8 bytes must be readable
            // from inputOffset and writable from outputOffset.
            cipher.update(input, inputOffset, getBlockSize(), output, outputOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
