/*
 * Hashes a password by passing it and a key decoded at class load to StringTools.encode, digesting
 * the result with Sha1Digest and writing the bytes as lowercase hex. The salt argument is not
 * read. Its public static verbose flag is read here and by MD5Hasher, and createHash may invert it
 * depending on AbstractEvent.flipped.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Sha1Digest;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class SHA1Hasher implements Hasher {
    /**
     * Static and shared by every instance. MD5Hasher also reads it, and createHash here may
     * overwrite it.
     */
    public static boolean verbose;

    private static final String encodingKey = decodeKey(toKeyChars(""));

    public String createHash(String salt, String password) {
        // The flag is read once before hashing, so a later toggle sets it to the inverse of that
        // earlier value.
        boolean flag = verbose;
        String hash;
        try {
            Sha1Digest sha1 = new Sha1Digest();
            hash = formatData(sha1.digest(StringTools.encode(password, encodingKey)));
        } catch (Throwable e) {
            // Any failure from encoding or digesting is rethrown as a RuntimeException that
            // carries the cause.
            throw new RuntimeException(e);
        }
        // toggles the hasher flag when the shared event flag is set
        if (AbstractEvent.flipped) {
            verbose = !flag;
        }
        return hash;
    }

    private String formatData(byte[] data) {
        boolean e = verbose;
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Adds a leading zero for byte values 0..15, so 0x05 becomes "05" and each byte takes
            // two characters.
            if ((0 <= data[i]) && (data[i] < 16)) {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(0xFF & data[i]));
            if (e) break;
        }
        return hexString.toString().toLowerCase();
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        // Only inputs shorter than two chars get their first char XORed here, before decodeKey
        // runs.
        if (chars.length < 2) chars[0] ^= 0x5E;
        return chars;
    }

    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 84 :
                 (i % 5 == 1 ? 22 :
                  (i % 5 == 2 ? 87 : (i % 5 == 3 ? 59 : 94))));

        return new String(key).intern();
    }
}
