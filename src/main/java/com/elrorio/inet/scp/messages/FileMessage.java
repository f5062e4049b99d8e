/*
 * Describes one SCP file record: a name, a byte length and a mode string, each checked in the
 * constructor with its own assertion message. The nested Codec parses the text line after the 'C'
 * id byte into mode, length and name. It writes the same three fields through a format pattern,
 * charset-encoded and newline-terminated. Assertion texts and toString labels live in the outer
 * strings array, and the codec keeps its own charset and format pair.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMessage implements Message {

    public final String name;
    public final long length;
    public final String mode;

    public FileMessage(String name, long length, String mode) {
        // strings index 1 is the name error, index 2 the length error and index 0 the mode error.
        // The array is filled by the static block at the end of the class, which runs before any
        // constructor.
        Assert.notNull(name, strings[1]);
        this.name = name;
        // A zero-length file is accepted; only negative lengths are rejected.
        Assert.greaterOrEqual(length, 0L, strings[2]);
        this.length = length;
        Assert.notNull(mode, strings[0]);
        this.mode = mode;
    }

    public String toString() {
        // Uses the label indexes 5, 4 and 3 in that order; the name and mode are quoted, the
        // length is not.
        return strings[5] + this.name + '\'' + strings[4] + this.length + strings[3] + this.mode + '\'' + '}';
    }


    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 40);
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
                    key = 30;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 40;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    public static class Codec extends CodecBase {
        public Message read(InputStream in) throws IOException {
            try {
                // Example: "0644 1024 report.txt" gives mode "0644", length 1024 and name
                // "report.txt". A non-numeric length throws NumberFormatException, a short line
                // throws on indexing, and both reach the caller as an IOException.
                String line = readLine(in);
                String[] parts = StringTools.split(line, SPACE, false);
                return new FileMessage(parts[2], Long.parseLong(parts[1]), parts[0]);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }


        /**
         * Index 0 is the charset name and index 1 the format pattern; write relies on this order.
         */
        private static final String[] strings;
        static {
            String charset = decode(toChars(""));
            String format = decode(toChars(""));
            strings = new String[]{charset, format};
        }

        public void write(Message message, OutputStream out) throws IOException {
            FileMessage msg = (FileMessage) message;
            // Fields go in the order mode, length, name, matching the positions that read parses.
            String response = String.format(strings[1], msg.mode, msg.length, msg.name);
            out.write(StringTools.encode(response, strings[0]));
            out.write(EOL);
        }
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
                        key = 5;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 111;
                        break;
                    case 3:
                        key = 24;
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
    /**
     * The constructor uses indexes 0 to 2 and toString uses 3 to 5, so the array order must stay
     * as built here.
     */
    private static final String[] strings;
    static {
        String modeError = decode(toChars(""));
        String nameError = decode(toChars(""));
        String lengthError = decode(toChars(""));
        String modeLabel = decode(toChars(""));
        String lengthLabel = decode(toChars(""));
        String namePrefix = decode(toChars(""));
        strings = new String[]{modeError, nameError, lengthError, modeLabel, lengthLabel, namePrefix};
    }

}
