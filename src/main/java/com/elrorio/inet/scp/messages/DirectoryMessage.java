/*
 * Holds an SCP directory-start record with a name and a mode string, and its nested Codec converts
 * it to and from one text line. On read, the line after the 'D' id byte is split on spaces: the
 * first field becomes the mode, the third the name, and the middle field is dropped. On write, a
 * format pattern receives mode then name, and the result is charset-encoded and ended with EOL.
 * toString and the codec each keep their own constants, built in static initializers.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMessage implements Message {

    public final String name;
    public final String mode;

    public DirectoryMessage(String name, String mode) {
        // The name must pass isValidString, while the mode only has to be non-null.
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(mode);
        this.mode = mode;
    }


    /**
     * Wraps each field value in single quotes after its label constant and closes with a brace.
     */
    public String toString() {
        return strings[0] + this.name + '\'' + strings[1] + this.mode + '\'' + '}';
    }
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 12);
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
                    key = 36;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 12;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    public static class Codec extends CodecBase {
        public Message read(InputStream in) throws IOException {
            try {
                // Example: the line "0755 0 docs" gives mode "0755" and name "docs". A line with
                // fewer than three fields, or a value the constructor rejects, throws here and is
                // wrapped into an IOException.
                String line = readLine(in);
                String[] linePart = StringTools.split(line, SPACE, false);
                return new DirectoryMessage(linePart[2], linePart[0]);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }


        /**
         * Index 0 is the charset name used for encoding and index 1 is the format pattern; write
         * depends on this order.
         */
        private static final String[] strings;
        static {
            String charset = decode(toChars(""));
            String format = decode(toChars(""));
            strings = new String[]{charset, format};
        }

        public void write(Message message, OutputStream out) throws IOException {
            DirectoryMessage msg = (DirectoryMessage) message;
            // Arguments go in the order mode, name, which must match the pattern's placeholders
            // and the field order that read expects.
            String response = String.format(strings[1], msg.mode, msg.name);
            out.write(StringTools.encode(response, strings[0]));
            out.write(EOL);
        }
        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if(chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 23);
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
                        key = 57;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 5;
                        break;
                    default:
                        key = 23;
                }

                target[position] = (char)(current ^ key);
                index++;
            }

            return (new String(chars)).intern();
        }
    }
    /**
     * Index 0 is the name prefix and index 1 the mode label, both used by toString; the static
     * block runs at class load, before any instance exists.
     */
    private static final String[] strings;
    static {
        String namePrefix = decode(toChars(""));
        String modeLabel = decode(toChars(""));
        strings = new String[]{namePrefix, modeLabel};
    }

}
