package com.elrorio.inet.ssh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The fingerprint as OpenSSH prints it: the MD5 digest of the key blob as colon separated hex pairs. */
public class OpenSSHFingerprintFormatter implements KeyFingerprintFormatter {

    public String format(byte[] key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(key);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Sixteen digest bytes give 16 hex pairs and 15 colons, 47 characters; 48 is only the
        // starting capacity.
        StringBuilder result = new StringBuilder(digest.length * 3);
        for (int i = 0; i < digest.length; i++) {
            if (i > 0) {
                result.append(':');
            }
            // The mask drops the sign bits of the byte: 0xAB shifts to 0xFA and masks to 0xA.
            // Digits come out lower case.
            result.append(Character.forDigit((digest[i] >> 4) & 0xf, 16)).append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return result.toString();
    }
}
