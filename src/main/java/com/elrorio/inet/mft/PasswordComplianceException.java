/*
 * Records which password rules apply, as values fixed at construction: an optional minimum length
 * and four flags for upper case, lower case, digits and special characters. The getMinimum methods
 * turn each flag into a count, 1 when set and null when not, so a caller can treat all five limits
 * alike as nullable numbers.
 */
package com.elrorio.inet.mft;

/**
 * Thrown when a password doesn't meet the domain's password rules; tells which rules apply.
 */
public class PasswordComplianceException extends AuthenticationException2 {

    private final Integer minimumLength;
    private final boolean upperCaseRequired;
    private final boolean lowerCaseRequired;
    private final boolean digitRequired;
    private final boolean specialCharacterRequired;

    public PasswordComplianceException(Integer minimumLength, boolean upperCaseRequired, boolean lowerCaseRequired,
                                       boolean digitRequired, boolean specialCharacterRequired) {
        // Stored as given: null means there is no length rule, while 0 is kept as 0.
        this.minimumLength = minimumLength;
        this.upperCaseRequired = upperCaseRequired;
        this.lowerCaseRequired = lowerCaseRequired;
        this.digitRequired = digitRequired;
        this.specialCharacterRequired = specialCharacterRequired;
    }

    /** @return the minimum length, or <code>null</code> if there is none */
    public Integer getMinimumLength() {
        return minimumLength;
    }

    public boolean isUpperCaseRequired() {
        return upperCaseRequired;
    }

    public boolean isLowerCaseRequired() {
        return lowerCaseRequired;
    }

    public boolean isDigitRequired() {
        return digitRequired;
    }

    public boolean isSpecialCharacterRequired() {
        return specialCharacterRequired;
    }

    public boolean hasCharacterRequirements() {
        // True if any one flag is set; the minimum length isn't considered, so a rule of only
        // length 8 gives false.
        return upperCaseRequired || lowerCaseRequired || digitRequired || specialCharacterRequired;
    }

    // a required kind of character must appear at least once
    public Integer getMinimumUpperCase() {
        return upperCaseRequired ? 1 : null;
    }

    public Integer getMinimumLowerCase() {
        return lowerCaseRequired ? 1 : null;
    }

    public Integer getMinimumDigits() {
        return digitRequired ? 1 : null;
    }

    public Integer getMinimumSpecial() {
        return specialCharacterRequired ? 1 : null;
    }
}
