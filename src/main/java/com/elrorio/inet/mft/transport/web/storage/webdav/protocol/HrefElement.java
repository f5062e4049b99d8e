/*
 * Href element whose text is uri.toASCIIString(), so non-ASCII characters are percent-encoded as
 * UTF-8, and a path segment "é" is written as "%C3%A9".
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import java.net.URI;

public class HrefElement extends XmlElement {

    private static final String tagName;

    public HrefElement(URI uri) {
        super(tagName, uri.toASCIIString());
    }

    private static char[] encode(String str) {
        char[] cs = str.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x3c;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        char[] result = cs;
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = (char) (result[i] ^ switch (i % 5) {
                case 0 -> 0x68;
                case 1 -> 0x6b;
                case 2 -> 0x19;
                case 3 -> 0x34;
                default -> 0x3c;
            });
        }
        return new String(result).intern();
    }

    static {
        tagName = decode(encode(""));
    }
}
