/*
 * Converts a StateBuffer to a single separated text record and back. encode writes the state's
 * code, the address byte count, each address byte as an unsigned decimal, then a length of 2 and
 * the port split into high and low bytes. decode reads the tokens in exactly that order and
 * rebuilds the StateBuffer, so both methods must change together. The class has only static
 * members and a private constructor, so it is never instantiated.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class FileDataCoder {

    private static final String separator = "";
    /**
     * Assertion text used by decode when the port length token is not 2.
     */
    private static final String message = unscramble(xorChars(""));

    // Writes the state, the byte count and bytes, then the value as two bytes
    public static String encode(StateBuffer data)
    {
        byte buf[] = data.getAddressBytes();
        int c = data.getPort();
        StringBuffer buffer = new StringBuffer();
        // Appending the SessionState writes its toString, which is its code, so decode can map it
        // back with SessionState.forCode.
        buffer.append(data.getState());
        buffer.append("");
        buffer.append(buf.length);
        for(int i = 0; i < buf.length; i++)
        {
            buffer.append("");
            // Masking with 0xff writes bytes as 0 to 255, so a byte of -1 is written as 255.
            buffer.append(buf[i] & 0xff);
        }

        buffer.append("");
        buffer.append(2);
        buffer.append("");
        // For port 8021 this writes 31, because 8021 >> 8 is 31, and then 85, because 8021 & 0xff
        // is 85.
        buffer.append(c >> 8 & 0xff);
        buffer.append("");
        buffer.append(c & 0xff);
        return buffer.toString();
    }

    public static StateBuffer decode(String encoded)
    {
        String tokens[] = StringTools.split(encoded, "", false);
        // forCode throws IllegalArgumentException if the first token is not a known state code.
        SessionState type = SessionState.forCode(tokens[0]);
        int bl = Integer.parseInt(tokens[1]);
        byte buf[] = new byte[bl];
        int currentToken = 2;
        for(int i = 0; i < buf.length; i++)
        {
            // Parsing gives 0 to 255, and the byte cast maps values above 127 back to negative
            // bytes, so 255 becomes -1 again.
            buf[i] = (byte)Integer.parseInt(tokens[currentToken + i]);
        }

        // Skips past the address bytes; with four bytes the index moves from 2 to 6, where the
        // port length is read.
        currentToken += bl;
        int cl = Integer.parseInt(tokens[currentToken]);
        // encode always writes a port length of 2, so any other value means the record was not
        // made by encode.
        Assert.areEqual(cl, 2L, message);
        int c = 0;
        currentToken++;
        for(int i = 0; i < cl; i++)
        {
            String chars = tokens[currentToken + i];
            int b = Integer.parseInt(chars);
            // Shifts the value and adds each byte; tokens 31 and 85 give 31, then 31 * 256 + 85 =
            // 8021.
            c <<= 8;
            c |= b & 0xff;
        }

        return new StateBuffer(buf, c, type);
    }

    private FileDataCoder() {}

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002') {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            // The key repeats every five characters, so positions 0 and 5 share a key; XOR with
            // the same key twice gives back the first value.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        // intern returns the pooled instance, so equal results share one String object.
        return (new String(chars)).intern();
    }
}
