package com.elrorio.inet;

/**
 * A new password breaks the password policy: its minimum length (null when it has none) and the kinds of
 * characters it must hold.
 */
public class PolicyException extends InetException {

    /**
     * A null minimum means the policy sets no such rule; required() also treats zero and negatives
     * as none.
     */
    private final Integer minimumLength;
    private final Integer minimumUpperCase;
    private final Integer minimumLowerCase;
    private final Integer minimumDigits;
    private final Integer minimumSpecial;

    public PolicyException(Integer minimumLength, Integer minimumUpperCase, Integer minimumLowerCase,
                           Integer minimumDigits, Integer minimumSpecial) {
        this.minimumLength = minimumLength;
        this.minimumUpperCase = minimumUpperCase;
        this.minimumLowerCase = minimumLowerCase;
        this.minimumDigits = minimumDigits;
        this.minimumSpecial = minimumSpecial;
    }

    /** The minimum length, or null. */
    public Integer getValue() {
        return minimumLength;
    }

    /** Whether some kinds of characters are required. */
    public boolean hasFlags() {
        // Checks the special-character minimum directly, with the same rule as hasFourthFlag.
        return hasFirstFlag() || hasSecondFlag() || hasThirdFlag() || required(minimumSpecial);
    }

    /** Upper-case letters are required. */
    public boolean hasFirstFlag() {
        return required(minimumUpperCase);
    }

    /** Lower-case letters are required. */
    public boolean hasSecondFlag() {
        return required(minimumLowerCase);
    }

    /** Digits are required. */
    public boolean hasThirdFlag() {
        return required(minimumDigits);
    }

    /** Special characters are required. */
    protected boolean hasFourthFlag() {
        return required(minimumSpecial);
    }

    /**
     * For example, null, 0 or -1 give false and 2 gives true.
     */
    private static boolean required(Integer minimum) {
        return minimum != null && minimum > 0;
    }
}
