/*
 * Represents the SCP acknowledgement record, which MessageCodec maps to id 0x00 and which carries
 * no payload. Its codec reads nothing past the id byte and writes nothing, so the id byte alone is
 * the whole message on the wire. toString returns a fixed text constant.
 */
package com.elrorio.inet.scp.messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scp message.
 *
 * @see Message
 */
public class OkMessage implements Message {

    private static final String text = decode(toChars(""));

    public String toString() {
        return text;
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 65);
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
                    key = 10;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 65;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    public static class Codec extends CodecBase {
        public Message read(InputStream in) throws IOException {
            // Consumes no bytes from the stream; each read builds a new instance.
            return new OkMessage();
        }

        /**
         * MessageCodec has already written the 0x00 id byte, which is the entire record.
         */
        public void write(Message message, OutputStream out) throws IOException {
        }
    }
}
