/*
 * Holds the settings for management access: a non-null array of IP access rules plus four optional
 * numeric limits, where null means "not configured". The setters validate the limits: the
 * authentication limits must be positive and restoringTimeout must be non-negative. The full
 * constructor only null-checks the rules and stores the limits as given. equals and hashCode
 * compare the rules element by element through Arrays and the limits with null-safe checks, so
 * configurations with equal contents are equal and hash alike.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class ManagementAccessServiceConfiguration {

    /**
     * Never null through the constructors or setRules. The array is held by reference, so later
     * changes to the caller's array show up here.
     */
    private IPAccessRule[] rules;

    /**
     * null means "not configured"; setAuthenticationTimeout accepts only null or a value greater
     * than 0.
     */
    private Long authenticationTimeout;

    /**
     * null means "not configured"; the setter accepts only null or a value greater than 0.
     */
    private Integer maxAuthenticationAttempts;
    private Long maxAuthenticationTimeout;
    /**
     * null means "not configured"; unlike the other limits, the setter also accepts 0.
     */
    private Long restoringTimeout;

    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * Only rules is null-checked. The four limits skip the setters' checks, so zero or negative
     * values can be stored through this constructor.
     */
    public ManagementAccessServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout, Integer maxAuthenticationAttempts, Long maxAuthenticationTimeout, Long restoringTimeout) {
        Assert.notNull(rules);
        this.rules = rules;
        this.authenticationTimeout = authenticationTimeout;
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
        this.restoringTimeout = restoringTimeout;
    }

    /**
     * Starts with an empty rule array and every limit unset.
     */
    public ManagementAccessServiceConfiguration() {
        this(new IPAccessRule[0], null, null, null, null);
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public Long getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(Long authenticationTimeout) {
        // Zero is rejected; only null or a strictly positive value passes.
        Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, messages[0]);
        this.authenticationTimeout = authenticationTimeout;
    }

    public Integer getMaxAuthenticationAttempts() {
        return maxAuthenticationAttempts;
    }

    public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
        // Zero is rejected; only null or a strictly positive count passes.
        Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, messages[7]);
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
    }

    public Long getMaxAuthenticationTimeout() {
        return maxAuthenticationTimeout;
    }

    public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
        Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, messages[0]);
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
    }

    public Long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(Long restoringTimeout) {
        // Accepts null or a non-negative value, so 0 is allowed here, unlike the other limits.
        Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, messages[6]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ManagementAccessServiceConfiguration that = (ManagementAccessServiceConfiguration) obj;

        // Each nullable limit matches when both sides are null or when both are equal by value.
        if (authenticationTimeout != null ? !authenticationTimeout.equals(that.authenticationTimeout) : that.authenticationTimeout != null) {
            return false;
        }
        if (maxAuthenticationAttempts != null ? !maxAuthenticationAttempts.equals(that.maxAuthenticationAttempts) : that.maxAuthenticationAttempts != null) {
            return false;
        }
        if (maxAuthenticationTimeout != null ? !maxAuthenticationTimeout.equals(that.maxAuthenticationTimeout) : that.maxAuthenticationTimeout != null) {
            return false;
        }
        if (restoringTimeout != null ? !restoringTimeout.equals(that.restoringTimeout) : that.restoringTimeout != null) {
            return false;
        }
        // Arrays.equals compares the rules pairwise with each rule's equals, so the same rules in
        // a different order make the configurations unequal.
        if (!Arrays.equals(rules, that.rules)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the content hash of rules, then folds in each limit with the factor 31 and
        // lets null contribute 0. This keeps it consistent with equals, which compares the same
        // fields.
        int result = Arrays.hashCode(rules);
        result = 31 * result + (authenticationTimeout != null ? authenticationTimeout.hashCode() : 0);
        result = 31 * result + (maxAuthenticationAttempts != null ? maxAuthenticationAttempts.hashCode() : 0);
        result = 31 * result + (maxAuthenticationTimeout != null ? maxAuthenticationTimeout.hashCode() : 0);
        result = 31 * result + (restoringTimeout != null ? restoringTimeout.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Renders rules through ArrayTools.toString and the limits directly, where an unset limit
        // prints as "null".
        return messages[2] + ArrayTools.toString(rules) +
                messages[4] + authenticationTimeout +
                messages[1] + maxAuthenticationAttempts +
                messages[5] + maxAuthenticationTimeout +
                messages[3] + restoringTimeout +
                '}';
    }

    /**
     * Turns sym into a char array; a one-character input also gets its char XORed with this
     * class's constant.
     */
    private static char[] decodeChars(String sym) {
        char[] chars = sym.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '\025';
        }
        return chars;
    }

    /**
     * XORs each char with the mask for its position and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= xorMask(i);
        }
        return new String(chars).intern();
    }

    /**
     * Picks one of five constants by i % 5; for example, i = 1 gives mask 31.
     */
    private static int xorMask(int i) {
        int mask;
        switch (i % 5) {
            case 0: {
                mask = 124;
                break;
            }
            case 1: {
                mask = 31;
                break;
            }
            case 2: {
                mask = 15;
                break;
            }
            case 3: {
                mask = 10;
                break;
            }
            default: {
                mask = 21;
                break;
            }
        }

        return mask;
    }
}
