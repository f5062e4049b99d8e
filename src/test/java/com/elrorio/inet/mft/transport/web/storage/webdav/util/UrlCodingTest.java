/*
 * Round-trips a resource path that holds non-ASCII and reserved characters through URLEncoder and
 * URLDecoder.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UrlCodingTest {

    @Test
    void resourcePathsAreEscapedAsUtf8AndComeBackWhole() {
        URLEncoder encoder = new URLEncoder();
        encoder.addSafeCharacter('/');
        // With '/' declared safe, only the other characters are escaped. Each é becomes its two
        // UTF-8 bytes %C3%A9, space becomes %20, # becomes %23 and + becomes %2B. The decoder
        // leaves + alone and keeps a trailing % that has no hex digits after it.
        String encoded = encoder.encode("/docs/r\u00e9sum\u00e9 #1+2.txt");
        assertEquals("/docs/r%C3%A9sum%C3%A9%20%231%2B2.txt", encoded);
        assertEquals("/docs/r\u00e9sum\u00e9 #1+2.txt", new URLDecoder().decode(encoded));
        assertEquals("a+b%", new URLDecoder().decode("a+b%"));
    }
}
