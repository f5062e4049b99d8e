/*
 * Holds a list of time-based access rules plus an enabled flag, as a service descriptor. Rules are
 * required to be non-null, and both constructors route through setRules so that check applies.
 * toString returns a single fixed text built once at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.List;

public class TimeAccessServiceDescriptor implements ServiceDescriptor {

    private List<TimeAccessRule> rules;
    /**
     * Defaults to false in both constructors; only setEnabled changes it.
     */
    private boolean enabled;

    /**
     * Built once at class load, and the same value is returned whatever rules or flag the instance
     * holds.
     */
    private static final String description = decrypt(xorChars(""));

    public TimeAccessServiceDescriptor() {
        // Collections.emptyList is immutable, so adding to the list returned by getRules here
        // throws UnsupportedOperationException until setRules supplies a mutable list.
        this(Collections.<TimeAccessRule>emptyList());
    }

    public TimeAccessServiceDescriptor(List<TimeAccessRule> list) {
        setRules(list);
    }

    public List<TimeAccessRule> getRules() {
        return rules;
    }

    public void setRules(List<TimeAccessRule> rules) {
        Assert.notNull(rules);
        // Keeps the caller's list itself, so later changes to it are visible through getRules.
        this.rules = rules;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return description;
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 124;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5: 42, 76, 97, 33, 124. For
     * example, index 3 uses 33. The result is interned.
     */
    private static String decrypt(char[] cs) {
        int length = cs.length;
        char[] result = cs;
        for (int i = 0; i < length; i++) {
            char[] buf = result;
            int index = i;
            char c = buf[index];
            int key;
            switch(i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 124;
                    break;
            }

            buf[index] = (char)(c ^ key);
        }

        return new String(result).intern();
    }
}
