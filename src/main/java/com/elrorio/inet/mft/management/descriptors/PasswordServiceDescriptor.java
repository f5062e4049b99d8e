/*
 * Holds a password policy and checks a candidate password against it, one rule per method.
 * Wrapper-typed fields use null to mean a rule is off and boolean fields use false, so the
 * no-argument constructor leaves every rule off and none of the assert methods throws. Callers run
 * whichever assert methods they need. Each throws BadPasswordException with text built from the
 * messages table, except assertNotRepeated, which throws PasswordRepeatedException after
 * consulting the account's password history. The password is passed as a char array and only read.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor {

    private Integer minPasswordLength;
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    private Integer equalPasswordsHistoryLength;
    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;
    private boolean nonCompliantPasswordLoginDenied;
    private boolean firstTimeLoginResetPasswordRequired;


    /**
     * The first-login reset flag is not a parameter, so it stays false until
     * setFirstTimeLoginResetPasswordRequired is called.
     */
    public PasswordServiceDescriptor(Integer minPasswordLength, Long maxPasswordAge, Integer passwordExpirationNotificationDays, Integer equalPasswordsHistoryLength, boolean uppercaseRequired, boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired, boolean nonCompliantPasswordLoginDenied) {
        this.minPasswordLength = minPasswordLength;
        this.maxPasswordAge = maxPasswordAge;
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    public PasswordServiceDescriptor() {}


    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge) {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired) {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired) {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired) {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    public boolean isFirstTimeLoginResetPasswordRequired() {
        return firstTimeLoginResetPasswordRequired;
    }

    public void setFirstTimeLoginResetPasswordRequired(boolean firstTimeLoginResetPasswordRequired) {
        this.firstTimeLoginResetPasswordRequired = firstTimeLoginResetPasswordRequired;
    }


    /**
     * A null minimum skips the check, and unboxing happens only after that null test. With a
     * minimum of 8, a 7-char password throws with 8 placed between messages[12] and messages[11],
     * while an 8-char password passes.
     */
    public void assertLengthValid(char[] password) throws BadPasswordException {
        if (minPasswordLength != null && password.length < minPasswordLength) {
            throw new BadPasswordException(messages[12] + minPasswordLength + messages[11]);
        }
    }

    /**
     * Returns at the first uppercase char found. With the rule on, an empty array always throws
     * because the loop finds nothing.
     */
    public void assertUppercaseIncluded(char[] password) throws BadPasswordException {
        if (!uppercaseRequired) {
            return;
        }

        for (char c : password) {
            if (Character.isUpperCase(c)) {
                return;
            }
        }

        throw new BadPasswordException(messages[13]);
    }

    /**
     * Same pattern as the uppercase check: the first lowercase char ends the scan, and reaching
     * the end of the array throws.
     */
    public void assertLowercaseIncluded(char[] password) throws BadPasswordException {
        if (!lowercaseRequired) {
            return;
        }

        for (char c : password) {
            if (Character.isLowerCase(c)) {
                return;
            }
        }

        throw new BadPasswordException(messages[15]);
    }

    /**
     * Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
     */
    public void assertNumericIncluded(char[] password) throws BadPasswordException {
        if (!numericRequired) {
            return;
        }

        for (char c : password) {
            if (Character.isDigit(c)) {
                return;
            }
        }

        throw new BadPasswordException(messages[14]);
    }

    /**
     * Any char that is neither a letter nor a digit satisfies the rule, spaces included. So "abc!"
     * passes at '!', while "abc1" throws.
     */
    public void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
        if (!nonAlphaNumericRequired) {
            return;
        }

        for (char c : password) {
            if (!Character.isLetterOrDigit(c)) {
                return;
            }
        }

        throw new BadPasswordException(messages[10]);
    }

    /**
     * A null history length turns the check off before account is touched. Otherwise the decision,
     * and how many past passwords are compared, is left to alreadyUsed with that length.
     */
    public void assertNotRepeated(char[] password, Account account) throws PasswordRepeatedException {
        if (equalPasswordsHistoryLength == null) {
            return;
        }

        if (account.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
            throw new PasswordRepeatedException();
        }
    }


    @Override
    public String toString() {
        // Every field, nulls included, appears after its own label from messages; the label
        // indices are not in field order.
        return messages[1] + minPasswordLength + messages[4] + maxPasswordAge + messages[9] + passwordExpirationNotificationDays + messages[5] + equalPasswordsHistoryLength + messages[6] + uppercaseRequired + messages[3] + lowercaseRequired + messages[7] + numericRequired + messages[2] + nonAlphaNumericRequired + messages[8] + nonCompliantPasswordLoginDenied + messages[0] + firstTimeLoginResetPasswordRequired + '}';
    }


    private static final String[] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the resulting
     * string.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 0x7A;
                    break;
                case 1:  key = 0x57;
                    break;
                case 2:  key = 0x35;
                    break;
                case 3:  key = 0x3D;
                    break;
                default: key = 0x66;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }


    /**
     * Both are checked exceptions, so callers of the assert methods must catch or declare them.
     */
    public static final class BadPasswordException extends Exception {
        public BadPasswordException() {}
        public BadPasswordException(String msg) {super(msg);}
    }

    /**
     * Carries no message; the exception type alone tells the caller that the password was used
     * before.
     */
    public static final class PasswordRepeatedException extends Exception {}

}
