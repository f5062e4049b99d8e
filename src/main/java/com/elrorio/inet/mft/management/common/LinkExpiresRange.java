/*
 * Mutable holder for three ints, named lower bound, upper bound and step. toString labels them
 * with strings decoded once at class load.
 */
package com.elrorio.inet.mft.management.common;

public class LinkExpiresRange {

    private int lowerBound;
    private int upperBound;
    private int step;
    private static final String[] encodedStrings;

    /**
     * No relation between the values is checked: lowerBound may exceed upperBound, and step may be
     * zero or negative.
     */
    public LinkExpiresRange(int lowerBound, int upperBound, int step) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.step = step;
    }

    /**
     * Leaves all three values at 0.
     */
    public LinkExpiresRange() {
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
      // Prints lowerBound, then upperBound, then step, each after its label, and closes with a
      // brace.
      return encodedStrings[1] + lowerBound +
      encodedStrings[2] + upperBound +
      encodedStrings[0] + step +
      '}';
   }

    static {
        String[] strings = new String[3];
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        encodedStrings = strings;
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] xorChars(String key) {
        // A one-character input is XORed with 100 here, and then with 91 at position 0 in
        // decodeString.
        char[] result = key.toCharArray();
        if (result.length < 2) {
            result[0] ^= 100;
        }

        return result;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] value) {
        // The key for position i is KEYS[i % 5]. For example, position 3 uses 69.
        char[] KEYS = {91, 49, 79, 69, 100};
        char[] chars = value;
        int length = value.length;

        for(int i = 0; (length = length) > i; ++i) {
            char c = chars[i];
            int index = i % KEYS.length;
            chars[i] = (char)(c ^ KEYS[index]);
        }

        return (new String(chars)).intern();
    }
}
