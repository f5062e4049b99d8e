/*
 * One entry of an IP address filter: a wildcard address mask paired with an allow-or-deny outcome
 * and a reason text. matches tests an address against the mask only, and callers read isAllowed on
 * a matching rule to learn the outcome. Accessors, matches, equals and hashCode all lock on the
 * rule, so the mask can be swapped while other threads match. Equality and hash code depend on the
 * mask alone and ignore the outcome and the reason. Static masks and labels are set once in a
 * static block when the class loads.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.AbstractEvent;

public class IPAccessRule {
	public static final String ANY_HOST_MASK_V4;
	public static final String ANY_HOST_MASK_V6;

    private Wildcard addressMask;
    private String reason;
    private boolean allowed;
    public static boolean flag;

    private static final String[] labels;

    static {
        // Entries go into a local array first, and the final field is assigned only after all
        // three are set.
        String[] strings = new String[3];
        ANY_HOST_MASK_V4 = decode(toChars(""));
        ANY_HOST_MASK_V6 = decode(toChars(""));
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        labels = strings;
    }

    /**
     * The default rule allows the IPv4 any-host mask and uses the first label as its reason.
     */
    public IPAccessRule() {
        this(ANY_HOST_MASK_V4, labels[0], true);
    }

    public IPAccessRule(String address, String reason, boolean allowed) {
        // setReason rejects null through Assert, so a null reason makes construction fail.
        setAddressMask(address);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    public synchronized void setAddressMask(String address) {
        // Each call builds a new Wildcard rather than changing the current one, so a rule's mask
        // is swapped as a whole under the lock.
        addressMask = new Wildcard(address);
    }

    public synchronized String getReason() {
        return reason;
    }

    public synchronized void setReason(String reason) {
        Assert.notNull(reason);
        
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean matches(String address) {
        // The allowed flag takes no part here, so a denying rule also reports a match.
        return addressMask.matches(address);
    }
    
    @Override
    public synchronized boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IPAccessRule that = (IPAccessRule) o;

        // Rules that differ only in reason or outcome compare equal.
        return addressMask.equals(that.addressMask);
    }

    @Override
    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    @Override
    public String toString() {
        boolean flag = IPAccessRule.flag;
        // Joins the mask, outcome and reason with separator labels between them.
        String s = addressMask + labels[2] + allowed + labels[1] + reason;
        if (AbstractEvent.flag) {
            IPAccessRule.flag = !flag;
        }
        return s;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
