/*
 * Checks the MD5 helper: plain hashing of text to lowercase hex, and HMAC-MD5 of the text when a
 * key is also given.
 */
package com.elrorio.inet.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MD5Test {

    @Test
    void hashesTextAsHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5("abc").getHash());
    }

    @Test
    void answersCramMd5ChallengeWithHmac() {
        // RFC 2195 example
        assertEquals("b913a602c7eda7a495b4e6e7334d3890",
                new MD5("<1896.697170952@postoffice.reston.mci.net>", "tanstaaftanstaaf").getHash());
    }

    @Test
    void hashesKeysLongerThanABlockFirst() {
        // An 80-character key is longer than MD5's 64-byte block, so HMAC hashes the key first and
        // uses that digest as the key.
        String key = new String(new char[80]).replace('\0', 'k');
        assertEquals("592133f8b544f41d0716a2a278dbea2f", new MD5("Test Using Larger Than Block-Size Key", key).getHash());
    }
}
