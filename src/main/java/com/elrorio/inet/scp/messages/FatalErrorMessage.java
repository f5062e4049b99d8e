/*
 * Carries the text of an SCP fatal error record, which MessageCodec maps to id 0x02. The codec
 * reads the rest of the line after the id byte as the whole message, spaces included. It writes
 * the text back charset-encoded and followed by EOL. The outer text constant prefixes the toString
 * output, while the codec's own text constant names the charset.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessage implements Message {

    public final String message;

    public FatalErrorMessage(String message) {
        // Null is refused, but an empty message is allowed, which is what readLine yields for a
        // bare newline.
        Assert.notNull(message);
        this.message = message;
    }


    public String toString() {
        // Puts the message in single quotes after the prefix and closes with a brace.
        return text + this.message + '\'' + '}';
    }
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 113);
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
                    key = 121;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 113;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    private static final String text = decode(toChars(""));

    public static class Codec extends CodecBase {
        public Message read(InputStream in) throws IOException {
            // The line is not split, so "disk full" stays one message. A failed read or a rejected
            // value comes out as an IOException through IOTools.ioException.
            try {
                String message = readLine(in);
                return new FatalErrorMessage(message);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }


        /**
         * Charset name used to encode the message; it is separate from the outer class's text
         * field.
         */
        private static final String text = decode(toChars(""));

        public void write(Message message, OutputStream out) throws IOException {
            // MessageCodec picks this codec by the message's runtime class, so it normally
            // receives a FatalErrorMessage; any other type fails the cast with ClassCastException.
            FatalErrorMessage msg = (FatalErrorMessage) message;
            out.write(StringTools.encode(msg.message, text));
            out.write(EOL);
        }

        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if(chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 61);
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
                        key = 79;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 61;
                }

                target[position] = (char)(current ^ key);
                index++;
            }

            return (new String(chars)).intern();
        }
    }
}
