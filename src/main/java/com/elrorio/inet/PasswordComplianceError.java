package com.elrorio.inet;

/**
 * The error that a password change reports when the new password breaks the password policy.
 */
public class PasswordComplianceError extends PasswordPolicyException {

    /**
     * Adds nothing to PasswordPolicyException; the arguments must keep the base constructor's
     * order.
     */
    public PasswordComplianceError(Integer minimumLength, Integer minimumUpperCase, Integer minimumLowerCase,
                                   Integer minimumDigits, Integer minimumSpecial) {
        super(minimumLength, minimumUpperCase, minimumLowerCase, minimumDigits, minimumSpecial);
    }
}
