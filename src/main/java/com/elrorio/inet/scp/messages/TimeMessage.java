/*
 * Holds SCP modification and access times in milliseconds. Its codec converts them to and from the
 * protocol's whole-second text line after the 'T' id byte. Reading multiplies the seconds by 1000
 * and writing divides by 1000, so sub-second parts are lost on the way out. The outer strings
 * array feeds toString, and the codec keeps a separate charset and format pair.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimeMessage implements Message {

    public final long modificationDate;
    public final long accessTime;

    /**
     * Values are stored without any range check; when built by the codec they are in milliseconds.
     */
    public TimeMessage(long modificationDate, long accessTime) {
        this.modificationDate = modificationDate;
        this.accessTime = accessTime;
    }

    public String toString() {
        // Uses the prefix at index 1 and the label at index 0.
        return strings[1] + this.modificationDate + strings[0] + this.accessTime + '}';
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 63);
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
                    key = 38;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 63;
            }

            target[position] = (char)(current ^ key);
            index++;
        }

        return (new String(chars)).intern();
    }

    private static final String[] strings;
    static {
        String accessTimeLabel = decode(toChars(""));
        String modificationDatePrefix = decode(toChars(""));
        strings = new String[]{accessTimeLabel, modificationDatePrefix};
    }

    public static class Codec extends CodecBase {
        /**
         * Factor between the millisecond fields and the whole seconds on the wire.
         */
        private static final int MILLIS_PER_SECOND = 1000;

        public Message read(InputStream in) throws IOException {
            try {
                // Only fields 0 and 2 are used, as modification and access seconds; fields 1 and 3
                // are skipped. Example: "12 0 34 0" gives 12000 and 34000 ms.
                String line = readLine(in);
                String[] parts = StringTools.split(line, SPACE, false);
                // Long.parseLong rejects non-numeric text, and that exception reaches the caller
                // as an IOException via the catch below.
                long modificationTime = Long.parseLong(parts[0]) * MILLIS_PER_SECOND;
                long accessTime = Long.parseLong(parts[2]) * MILLIS_PER_SECOND;
                return new TimeMessage(modificationTime, accessTime);
            } catch (Exception e) {
                throw IOTools.ioException(e);
            }
        }

        public void write(Message message, OutputStream out) throws IOException {
            TimeMessage msg = (TimeMessage) message;
                // Integer division truncates, so 12345 ms is written as 12. The pattern receives
                // two values: modification time, then access time.
                String response = String.format(strings[1], msg.modificationDate / MILLIS_PER_SECOND, msg.accessTime / MILLIS_PER_SECOND);
                out.write(StringTools.encode(response, strings[0]));
                out.write(EOL);
        }

        /**
         * Index 0 is the charset name and index 1 the format pattern, the order write depends on.
         */
        private static final String[] strings;
        static {
            String charset = decode(toChars(""));
            String format = decode(toChars(""));
            strings = new String[]{charset, format};
        }
        private static char[] toChars(String value) {
            char[] chars = value.toCharArray();
            if(chars.length < 2) {
                chars[0] = (char)(chars[0] ^ 72);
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
                        key = 17;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 72;
                }

                target[position] = (char)(current ^ key);
                index++;
            }

            return (new String(chars)).intern();
        }
    }

}
