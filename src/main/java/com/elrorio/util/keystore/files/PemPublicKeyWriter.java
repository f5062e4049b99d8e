/*
 * Writes a public key as text: strings[0], then the key's encoded bytes formatted by
 * Base64Format.formatData, then strings[1]. The whole text is converted to bytes by
 * StringTools.encode with charset strings[2] and written in one call. The stream is neither
 * flushed nor closed here. Every failure, including one from getEncoded or the encoding step, is
 * passed through IOTools.ioException.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

public class PemPublicKeyWriter implements DataWriter<PublicKey> {

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            };
    
    public void write(PublicKey key, OutputStream out) throws IOException {
        try {
            StringBuilder builder = new StringBuilder(strings[0]);
            // getEncoded supplies the key's standard encoded form, so the body carries whatever
            // encoding the key's provider returns.
            builder.append(Base64Format.formatData((key.getEncoded())));
            builder.append(strings[1]);
            out.write(StringTools.encode(builder.toString(), strings[2]));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
    
    /**
     * Copies the input into a new array for decodeString to rewrite; only single-character input
     * is also changed here.
     */
    private static char[] prepareChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length <  2) {
            chars[0] = (char) ((int) chars[0] ^ 0x78);
        }
        return chars;
    }
    
    // XORs each character with a key chosen by its position
    private static String decodeString(char[] array) {
        int i = 0;
        int max = array.length;
        char[] chars = array;
        
        while (max > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        // The keys repeat every five positions, and the result is interned.
        return new String(chars).intern();
    }
}
