/*
 * Gives password-specific names to its superclass's generic accessors. The constructor passes all
 * five limits unchanged to the superclass. getMinimumLength returns getValue,
 * hasCharacterRequirements returns hasFlags, and the four requires methods return the first to
 * fourth flags, named in the same order as the constructor's upper-case, lower-case, digit and
 * special-character arguments.
 */
package com.elrorio.inet;

/**
 * A new password breaks the password policy (the accessors that the web pages use).
 */
public class PasswordPolicyException extends PolicyException {

    public PasswordPolicyException(Integer minimumLength, Integer minimumUpperCase, Integer minimumLowerCase,
                                   Integer minimumDigits, Integer minimumSpecial) {
        super(minimumLength, minimumUpperCase, minimumLowerCase, minimumDigits, minimumSpecial);
    }

    public Integer getMinimumLength() {
        return getValue();
    }

    public boolean hasCharacterRequirements() {
        return hasFlags();
    }

    public boolean requiresUpperCase() {
        return hasFirstFlag();
    }

    public boolean requiresLowerCase() {
        return hasSecondFlag();
    }

    public boolean requiresDigits() {
        return hasThirdFlag();
    }

    public boolean requiresSpecialCharacters() {
        return hasFourthFlag();
    }
}
