/*
 * Declares a single-operation service that turns a Report into formatted output. format returns a
 * Result that pairs the output text with its MIME type, and it signals failure through the checked
 * OperationException.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Report;

public interface ReportFormatService {

    /**
     * The whole formatted output comes back as one String in Result.data.
     */
    Result format(Report report) throws OperationException;


    /**** Exceptions ****/

    class OperationException extends Exception {

        /**
         * The constructors mirror those of Exception: none, message, message with cause, and cause
         * alone.
         */
        public OperationException() {
            super();
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause);
        }
    }


    /**** Value objects ****/


    public class Result {

        /**
         * Prefix for toString, which prints only mimeType and leaves the possibly large data out.
         */
        private static final String TO_STRING_PREFIX = decode(unmask(""));

        public final String data;

        public final String mimeType;

        /**
         * Neither field is checked for null; both are stored as given.
         */
        public Result(String data, String mimeType) {
            this.data = data;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            // Closes the output with a quote and a brace after the MIME type.
            return TO_STRING_PREFIX + mimeType + '\'' + '}';
        }

        // Decoding of the obfuscated string constants
        private static char[] unmask(String text) {
            // Text of two or more characters passes through untouched; only shorter text hits the
            // mask branch.
            char[] chars = text.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x27;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            // Each character is XORed with a key that cycles through five values by index, and the
            // String is interned.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 50;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

}
