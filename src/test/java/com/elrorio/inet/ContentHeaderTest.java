/*
 * Parses Set-Cookie header lines and reads back the cookie's name, its value and its Domain
 * attribute.
 */
package com.elrorio.inet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ContentHeaderTest {

    @Test
    void readsCookieAndItsDomain() {
        ContentHeader cookie = new ContentHeader();
        // The name ends at the first '=', so the value keeps its own "a=b". The Domain attribute
        // comes back through getEncoding.
        cookie.parse("Set-Cookie: session=a=b; Path=/; Domain=.example.com".getBytes());
        assertEquals("session", cookie.getFieldName());
        assertEquals("a=b", cookie.getFieldValue());
        assertEquals(".example.com", cookie.getEncoding());

        ContentHeader hostOnly = new ContentHeader();
        hostOnly.parse("Set-Cookie: id=42".getBytes());
        assertEquals("42", hostOnly.getFieldValue());
        // Without a Domain attribute, getEncoding gives null.
        assertNull(hostOnly.getEncoding());
    }
}
