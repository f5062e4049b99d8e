/*
 * Hashes a password by passing it and a key decoded at class load to StringTools.encode, digesting
 * the result with a CallCounter and writing the digest bytes as lowercase hex. The salt argument
 * is not read. It reads SHA1Hasher.verbose and may flip AbstractEvent.flipped, so it shares static
 * state with SHA1Hasher and the event classes.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.CallCounter;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

public class MD5Hasher implements Hasher {

    private static final String encodingKey = decodeKey(toKeyChars(""));

    public String createHash(String salt, String password) {
        boolean flag = SHA1Hasher.verbose;
        String hash;
        try {
            CallCounter md5 = new CallCounter();
            hash = formatData(md5.digest(StringTools.encode(password, encodingKey)));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        // toggles the shared event flag when the hasher flag is set
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return hash;
    }

    private String formatData(byte[] data) {
        boolean flag = SHA1Hasher.verbose;
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Bytes 0 to 15 give one hex digit, so a '0' is added first: 0x0A gives "0a". Negative
            // bytes are masked to 128..255 and already give two digits, so -1 gives "ff".
            if ((0 <= data[i]) && (data[i] < 16)) {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(0xFF & data[i]));
            if (flag) break;
        }
        return hexString.toString().toLowerCase();
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length < 2) chars[0] ^= 0x5C;
        return chars;
    }

    /**
     * XORs each char in place with one of five values picked by index mod 5, so indexes 0 and 5
     * use the same value. The array passed in is changed rather than copied.
     */
    private static String decodeKey(char[] key) {
        for (int i = 0, n = key.length; n > i; i++)
            key[i] ^=
                (i % 5 == 0 ? 71 :
                 (i % 5 == 1 ? 103 :
                  (i % 5 == 2 ? 29 : (i % 5 == 3 ? 27 : 92))));

        return new String(key).intern();
    }
}
