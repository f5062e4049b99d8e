/*
 * Turns a percent-encoded path back into text: escapes become raw bytes, other characters are
 * added as their UTF-8 bytes, and the whole byte run is decoded as UTF-8 at the end, so
 * "caf%C3%A9" becomes "café".
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Decodes the percent-escapes of a path as UTF-8; a '+' stays as it is. */
public class URLDecoder {

    public String decode(String path) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // A '%' with fewer than two characters after it is kept as it is; two non-hex
            // characters make parseInt throw NumberFormatException.
            if (c == '%' && i + 2 < path.length()) {
                bytes.write(Integer.parseInt(path.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int codePoint = path.codePointAt(i);
                byte[] encoded = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
                i += Character.charCount(codePoint) - 1;
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
