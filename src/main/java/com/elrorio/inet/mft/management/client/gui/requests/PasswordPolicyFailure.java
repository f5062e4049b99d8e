/*
 * Value object that a password check sets as its response when a password breaks the policy;
 * PasswordStrengthException reads these package-private fields directly.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

/** The policy that a refused password broke. */
public class PasswordPolicyFailure {

    /**
     * Boxed, so null is allowed; PasswordStrengthException hands it out unchanged through
     * getMinimumLength.
     */
    final Integer minimumLength;
    /**
     * PasswordStrengthException reads each flag below as one missing character class.
     */
    final boolean uppercaseRequired;
    final boolean lowercaseRequired;
    final boolean numericRequired;
    final boolean nonAlphaNumericRequired;

    public PasswordPolicyFailure(Integer minimumLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                 boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minimumLength = minimumLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }
}
