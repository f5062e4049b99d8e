/*
 * Describes a service whose only behaviour is a fixed text returned by toString, built once from a
 * literal when the class initializes.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {

    public String toString() {
        return description;
    }
    
    private static final String description = decodeString(toKeyedChars(""));
    
    private static char[] toKeyedChars(String s) {
        char[] keyedChars = s.toCharArray();
        // An input shorter than two chars gets element 0 XORed with '4' before decodeString runs.
        if (keyedChars.length < 2) keyedChars[0] ^= '4';
        return keyedChars;
    }

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int l = chars.length, i = 0; i < l; i++) {
            // Positions 3 and 4 share the key 52, so index 8 (8 % 5 = 3) and index 9 (9 % 5 = 4)
            // get the same XOR.
            chars[i] ^= (i % 5 == 0) ?  11
                 :(i % 5 == 1) ?  83
                 :(i % 5 == 2) ?  55
                 :(i % 5 == 3) ?  52
                 :52;
        }

        return new String(chars).intern();
    }
}
