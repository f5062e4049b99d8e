/*
 * Holds a named list of permitted string values and rejects any value outside it with a
 * LicenseException. The exception message and the toString text are taken by index from a static
 * string table built when the class loads.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.LicenseException;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class AllowedValues {
    public final String name;
    public final List<String> allowedValues;

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list, so the set of values cannot grow
     * after construction; calling with no values gives an empty list that rejects every input.
     */
    public AllowedValues(String name, String... values) {
        Assert.notNull(name);
        this.name = name;
        this.allowedValues = Arrays.asList(values);
    }

    /**
     * List.contains makes the match exact and case-sensitive, and a null value passes only if null
     * was among the allowed values.
     */
    public void checkAllowed(String value) throws LicenseException {
        if (!this.allowedValues.contains(value)) {
            throw new LicenseException(encodedStrings[0]);
        }
    }

    @Override
    public String toString() {
        return encodedStrings[2] + this.name + '\'' + encodedStrings[1] + this.allowedValues + '}';
    }

    // Decoding of the obfuscated string table.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x39);
        }

        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char current = chars[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 57;
            }

            target[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }

    private static final String[] encodedStrings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
