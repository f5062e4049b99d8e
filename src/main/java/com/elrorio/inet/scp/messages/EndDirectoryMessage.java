/*
 * Represents the SCP end-of-directory record, which carries no fields. After the 'E' id byte, the
 * codec writes only a newline. On read it requires the next byte to be a newline, and otherwise
 * throws an IOException carrying a fixed text. The message and its codec each hold a separate text
 * constant: one for toString, the other for that error.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.io.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessage implements Message {

    private static final String text = decode(toChars(""));

    public String toString() {
        return text;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 122);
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
                    key = 23;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 122;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    public static class Codec extends CodecBase {
        public Message read(InputStream in) throws IOException {
            // Reads exactly one byte, masked to 0..255 so it can be compared with the newline
            // char. Example: for "E\n", the byte after the id is 10, equal to EOL, so an instance
            // is returned; "Ex" fails with the IOException.
            int b = ByteCodec.readValue(in) & 0xFF;
            if (b == EOL) return new EndDirectoryMessage();
            else throw new IOException(text);

        }

        public void write(Message message, OutputStream out) throws IOException {
            // There is no payload; this single newline is the byte that read checks for.
            out.write(EOL);
        }
        /**
         * Text of the IOException raised when the byte after the id is not a newline.
         */
        private static final String text = decode(toChars(""));

        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if(chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 107);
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
                        key = 22;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 35;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 107;
                }

                target[position] = (char)(current ^ key);
                index++;
            }

            return (new String(chars)).intern();
        }
    }
}
