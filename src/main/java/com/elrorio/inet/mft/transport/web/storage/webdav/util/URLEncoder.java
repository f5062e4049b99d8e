/*
 * Percent-encodes a path byte by byte over its UTF-8 form: ASCII bytes in the safe set pass
 * through, and every other byte becomes %XX in upper-case hex, so "a b/é" gives "a%20b%2F%C3%A9".
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/** Percent-encodes the UTF-8 bytes of a path, leaving letters, digits and the safe characters as they are. */
public class URLEncoder {

    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            safeCharacters.set(c);
            safeCharacters.set(Character.toUpperCase(c));
        }
        for (char c = '0'; c <= '9'; c++) {
            safeCharacters.set(c);
        }
        for (char c : "-_.~".toCharArray()) {
            safeCharacters.set(c);
        }
    }

    /**
     * Adding '/' here, for example, keeps path separators; a non-ASCII character never passes,
     * since encode checks c < 128.
     */
    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    public String encode(String path) {
        StringBuilder result = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns the negative byte values of non-ASCII bytes into 128 to 255.
            int c = b & 0xff;
            if (c < 128 && safeCharacters.get(c)) {
                result.append((char) c);
            } else {
                result.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                      .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return result.toString();
    }
}
