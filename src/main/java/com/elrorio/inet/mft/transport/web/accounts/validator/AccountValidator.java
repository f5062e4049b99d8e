/*
 * Validates account web messages. A plain WebMsg is rejected outright, and an AccountMsg is
 * accepted without any checks. An EditAccountMsg is checked only on POST, where a non-empty email
 * address must parse as valid. If it does not, a fixed error key that is built once at class load
 * is set on the result.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.accounts.EditAccountMsg;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;

public class AccountValidator implements Validator {
    public static int validationMode;
    private static final String emailErrorKey = decryptString(toScrambledChars(""));
    
    /**
     * The untyped overload always throws, so callers must reach one of the typed overloads.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        throw new UnsupportedOperationException();
    }

    public void validate(AccountMsg msg, ResponseResult result) {
    }

    public void validate(EditAccountMsg msg, ResponseResult result) {
        // Requests that are not POST are accepted without any checks, so only submitted edits
        // reach the email check.
        if (!msg.getRequestContext().isPostMethod())
            return;
        validateEmailAddress(msg, result);
    }

    private void validateEmailAddress(EditAccountMsg msg, ResponseResult result) {
        String value = msg.getValueObject().getEmailAddress();
        // Only values that StringTools treats as valid strings are parsed, so a missing or blank
        // address passes; a value that fails EmailAddress parsing sets the error key.
        if (StringTools.isValidString(value) && !new EmailAddress(value).isValid()) {
            result.setErrorKey(emailErrorKey);
        }
    }
    
    /**
     * Arrays shorter than two chars get their first char XORed with 0x2a, the key that
     * decryptString also uses at i%5 equal to 3 and 4.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    /**
     * XORs each char in place by i%5, for example i=2 with 0x15, and then interns the result.
     */
    private static String decryptString(char[] chars) {
        char[] ca = chars;
        int chars_length = ca.length;
        for (int i =0; chars_length>i; i++) {
            ca[i] ^= i%5 == 0 ? 0x2b : i%5 == 1 ? 0x46 : i%5 == 2 ? 0x15 : i%5 == 3 ? 0x2a : 0x2a;
        }
        return new String(chars).intern();
    }
}
