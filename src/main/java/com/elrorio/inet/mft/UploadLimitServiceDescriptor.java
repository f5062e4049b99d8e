/*
 * Service descriptor holding a set of file operation rules and an enabled flag. Rules arrive
 * either as a ready-made set or as a list of pattern strings, and each pattern becomes a
 * regular-expression rule scoped to files. Both paths end in setRules, which rejects null.
 * toString wraps the rules and the flag in two label strings decoded when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressObfuscation
public class UploadLimitServiceDescriptor implements ServiceDescriptor {

    private Set<FileOperationRule> rules;
    private boolean enabled;

    public UploadLimitServiceDescriptor() {
        // The default is an empty immutable set with the flag off; because setRules stores the set
        // as given, adding to getRules() on this instance throws UnsupportedOperationException.
        this(Collections.<FileOperationRule>emptySet(), false);
    }

    public UploadLimitServiceDescriptor(Set<FileOperationRule> rules, boolean enabled) {
        setRules(rules);
        setEnabled(enabled);
    }

    public Set<FileOperationRule> getRules() {
        return rules;
    }

    public void setRules(Set<FileOperationRule> rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Builds a fresh HashSet, so whether duplicate patterns collapse into one rule depends on the
     * rule's equals. A null list throws NullPointerException in the loop, before setRules is
     * reached.
     */
    public void setPatterns(List<String> patterns) {
        Set<FileOperationRule> rules = new HashSet<FileOperationRule>();
        for (String pattern : patterns)
            rules.add(fromPattern(pattern));
        setRules(rules);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String toString() {
        return new StringBuilder(strings[0])
                .append(rules)
                .append(strings[1])
                .append(enabled)
                .append('}')
                .toString();
    }

    /**
     * Every pattern becomes a regular-expression rule with File scope; this method produces no
     * other scope.
     */
    private FileOperationRule fromPattern(String pattern) {
        return new RegularExpressionFileOperationRule(pattern, FileOperationRule.Scope.File);
    }

    private static final String[] strings = new String[] {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * Input shorter than two characters has its first character XORed with an extra constant;
     * longer input passes through unchanged as a char array.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x11;
        return chars;
    }

    // Reverses the XOR applied to embedded strings, using a five-value cycling key
    private static String decodeString(char[] chars) {
        // The key is chosen by position modulo 5, so position 8 gives 8 % 5 = 3 and uses the
        // case-3 key; XOR with the same key reverses itself, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 80; break;
                case 1: key = 73; break;
                case 2: key = 59; break;
                case 3: key = 27; break;
                default: key = 17; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
