/*
 * Supplies the line reading shared by the per-message codecs. A subclass calls readLine to take
 * one newline-terminated text record off the stream, after MessageCodec has already consumed the
 * message id byte. Subclasses end their own output with EOL. The charset name used for decoding is
 * a static constant computed once when the class loads.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodecBase implements DataCodec<Message> {

    protected static final char EOL = '\n';

    protected static final String SPACE = " ";
    /**
     * Charset name passed to StringTools.decode in readLine.
     */
    protected static final String CHARSET = decode(toChars(""));

    /**
     * Collects bytes until a newline or end of stream and decodes them with CHARSET. The newline
     * is consumed but not returned, so after a 'C' id byte the bytes "0644 12 a.txt\n" come back
     * as "0644 12 a.txt". A bare newline or an immediate end of stream gives an empty string, not
     * an error.
     */
    protected String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while (!eof(b = in.read()) && b != EOL) {
            out.write(b);
        }
        return StringTools.decode(out.toByteArray(), CHARSET);
    }

    /**
     * InputStream.read returns -1 only at end of stream; real bytes arrive as 0..255.
     */
    protected boolean eof(int b) {
        return b == -1;
    }



    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 73);
        }

        return chars;
    }

    // XOR-decodes a string constant with a five-value rotating key.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;

        while(length > index) {
            char[] target = chars;
            int position = index;
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 73;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }
}
