/*
 * Command-line entry point that writes the current time in milliseconds into an
 * EncryptedLongDataFile at the path given as the first argument, using the key held in a static
 * field. A RuntimeException is reported by printing a line that contains the class, not rethrown;
 * checked exceptions propagate out of main.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.subsystems.EncryptedLongDataFile;

public class TimeFileApplication {
    public static void main(String[] args) throws Exception {
        try {
            // args[0] is required. With no arguments, the resulting ArrayIndexOutOfBoundsException
            // is itself a RuntimeException and lands in the catch below.
            new EncryptedLongDataFile(args[0], key).write(System.currentTimeMillis());
        } catch (RuntimeException re) {
            System.out.println(decodedStrings[1] + TimeFileApplication.class + decodedStrings[0]);
        }
    }
    private static final String key = decodeString(scrambleChars(""));
    private static final String[] decodedStrings = {decodeString(scrambleChars("")),
decodeString(scrambleChars(""))};
    private static char[] scrambleChars(String source) {
        char[] result = source.toCharArray();
        if (result.length < 2) { result[0] ^= '?'; }
        return result;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, size = values.length; i < size; i++) {
            // Each char is XORed with a key picked by index mod 5; for example, index 4 uses '?'.
            values[i] ^= (char) (i % 5 == 0 ? 58 : i % 5 == 1 ? 112 : i % 5 == 2 ? 52 : i % 5 == 3 ? 66 : '?');
        }

        return new String(values).intern();
    }

}
