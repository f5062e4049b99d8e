/*
 * Accepts a name and value pair only when the value reaches a positive minimum and the name does
 * not end with an excluded suffix, compared without regard to case. The constructor copies the
 * suffixes into its own list in upper case, and each check upper-cases the name before matching.
 * Both loops read FileServerProtocol.counter and stop after the first element when it is nonzero,
 * so that shared value decides whether more than one suffix is stored or checked.
 */
package com.elrorio.inet;

import com.elrorio.util.Parameters;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SuffixFilter implements ValueChecker {

    private static final String[] encodedStrings = {
            SuffixFilter.decodeXorString(SuffixFilter.toXorChars("")),
            SuffixFilter.decodeXorString(SuffixFilter.toXorChars("")),
            SuffixFilter.decodeXorString(SuffixFilter.toXorChars(""))};
    
    private final long minimumValue;
    private final List<String> excludedSuffixes;

    public SuffixFilter(long minimumValue, List<String> excludedSuffixes) {
        // The minimum must be above zero; this condition goes to Parameters.assertTrue together
        // with the third decoded string.
        Parameters.assertTrue(minimumValue > 0L, encodedStrings[2]);
        this.minimumValue = minimumValue;
        Parameters.assertNotNull(excludedSuffixes);
        this.excludedSuffixes = new LinkedList<String>();
        addSuffixes(excludedSuffixes);
    }

    /**
     * This varargs form unboxes the Long, so a null minimum throws NullPointerException before any
     * check runs.
     */
    public SuffixFilter(Long minimumValue, String ... excludedSuffixes) {
        this(minimumValue.longValue(), Arrays.asList(excludedSuffixes));
    }

    public boolean accept(String name, long value) {
        // Example with minimum 100 and suffix .tmp: ("a.tmp", 200) fails the suffix test,
        // ("a.txt", 50) fails the value test, and ("a.txt", 100) is accepted.
        return isAtLeastMinimum(value) && isNotExcluded(name);
    }

    @Override
    public String toString() {
        return encodedStrings[1] + this.minimumValue + encodedStrings[0] +
                this.excludedSuffixes + '}';
    }

    private void addSuffixes(List<String> excludedSuffixes) {
        int i = FileServerProtocol.counter;
        for (String suffix : excludedSuffixes) {
            this.excludedSuffixes.add(suffix.toUpperCase());
            if (0 != i) break;
        }
    }

    private boolean isAtLeastMinimum(long value) {
        return value >= this.minimumValue;
    }

    private boolean isNotExcluded(String name) {
        int i = FileServerProtocol.counter;
        String nameUC = name.toUpperCase();
        for (String excludedSuffix : this.excludedSuffixes) {
            if (nameUC.endsWith(excludedSuffix)) return false;
            if (0 != i) break;
        }
        return true;
    }
    private static char[] toXorChars(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length < 2)
            bytes[0] ^= 39;
        return bytes;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeXorString(char[] bytes) {
        int length = bytes.length;

        char[] array = bytes;
        for (int i = 0; (length = length) > i; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 20; break;
                case 1: key = 96; break;
                case 2: key = 27; break;
                case 3: key = 101; break;
                default: key = 39; break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
