/*
 * Checked exception that SetPasswordRequest throws when validation answers with a
 * PasswordPolicyFailure; its getters return that failure's fields unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.requests;

/** A new password breaks the password policy of its domain. */
public class PasswordStrengthException extends Exception {

    private final PasswordPolicyFailure failure;

    PasswordStrengthException(PasswordPolicyFailure failure) {
        this.failure = failure;
    }

    public Integer getMinimumLength() {
        return failure.minimumLength;
    }

    /**
     * True when at least one of the four character-class flags is set; the minimum length plays no
     * part here.
     */
    public boolean hasMissingCharacters() {
        return missingLowercase() || missingUppercase() || missingDigits() || missingSpecialCharacters();
    }

    public boolean missingLowercase() {
        return failure.lowercaseRequired;
    }

    public boolean missingUppercase() {
        return failure.uppercaseRequired;
    }

    public boolean missingDigits() {
        return failure.numericRequired;
    }

    public boolean missingSpecialCharacters() {
        return failure.nonAlphaNumericRequired;
    }
}
