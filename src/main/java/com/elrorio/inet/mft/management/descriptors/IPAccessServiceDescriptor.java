/*
 * Holds the list of IP access rules as a ServiceDescriptor. The no-argument constructor starts
 * from two built-in rules whose text arguments come from xorDecode, setRules refuses null, and
 * toString wraps the rules between a prefix and a closing brace.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class IPAccessServiceDescriptor implements ServiceDescriptor {

    /**
     * One static array shared by every instance built with the no-argument constructor; getRules
     * hands it out as is, so changing an element through one such instance changes it for all of
     * them.
     */
    private static final IPAccessRule[] DEFAULT_RULES = new IPAccessRule[]{
        new IPAccessRule(xorDecode(prepareChars("")), xorDecode(prepareChars("")), true),
        new IPAccessRule(xorDecode(prepareChars("")), xorDecode(prepareChars("")), true)
    };
    private IPAccessRule[] rules;

    public IPAccessServiceDescriptor(IPAccessRule[] rules) {
        // Goes through the setter, so null rules are refused at construction too.
        setRules(rules);
    }

    public IPAccessServiceDescriptor() {
        this(DEFAULT_RULES);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    @Override
    public String toString() {
        return prefix +
                ArrayTools.toString(rules) +
                '}';
    }

    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x53 here and with 0x33 in xorDecode.
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            char ch = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x33;
                    break;
                case 1:
                    key = 0x7b;
                    break;
                case 2:
                    key = 0x55;
                    break;
                case 3:
                    key = 0x1c;
                    break;
                default:
                    key = 0x53;
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Static initializers run in textual order during class load, before any instance exists, so
     * toString always finds this set.
     */
    private static final String prefix = xorDecode(prepareChars(""));
}
