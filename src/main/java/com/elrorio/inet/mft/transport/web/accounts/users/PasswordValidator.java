/*
 * Checks passwords given when a user is added or a password is changed. Each validate first checks
 * that the operation is allowed and returns as soon as the ResponseResult holds an error.
 * Otherwise it passes the password to validatePassword, which runs a LoginEvent for the request's
 * domain. That method turns the compliance, history and authentication exceptions it catches into
 * error keys on the result.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.AuthenticationException2;
import com.elrorio.inet.mft.HistoryRepeatedResponse;
import com.elrorio.inet.mft.LoginEvent;
import com.elrorio.inet.mft.PasswordComplianceException;
import com.elrorio.inet.mft.transport.web.common.NonCompliantPasswordErrorFormat;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;

import java.util.Arrays;

public class PasswordValidator<T extends BaseUserMsg> extends Validator<T> {

    public PasswordValidator(ViewHelper helper) {
        super(helper);
    }

    @Override
    public void validate(AddUserMsg msg, ResponseResult result) {
        // Adding a user needs administration rights; without them the password is never examined.
        assertOperationAllowed(msg, result);
        if (result.isError()) return;
        validatePassword(msg.getPassword(), result, msg.getRequestContext());
    }

    public void validate(ChangePasswordMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        if (result.isError()) return;
        // Both checks set the same error key, so an empty new password and a confirmation that
        // doesn't match report the same error. Arrays.equals compares the two char arrays element
        // by element.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(msg.getNewPassword().length != 0, result, strings[0]);
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsTrue(Arrays.equals(msg.getNewPassword(), msg.getPasswordConfirm()), result, strings[0]);
        if (result.isError()) return;
        validatePassword(msg.getNewPassword(), result, msg.getRequestContext());
    }

    @Override
    protected void assertOperationAllowed(AddUserMsg msg, ResponseResult result) {
        if (!isAdministrationAllowed()) {
            result.setErrorKey(strings[3]);
        }
    }

    protected void assertOperationAllowed(ChangePasswordMsg msg, ResponseResult result) {
        // Rejects only when an administrator names a user id that the helper cannot find. A
        // non-administrator, or a request with no user id, passes this check.
        if (isAdministrationAllowed() && msg.getUserId() != null && helper.findUser(msg.getUserId()) == null) {
            result.setErrorKey(strings[3]);
        }
    }

    /**
     * Policy is enforced by executing a LoginEvent with the candidate password. Compliance
     * failures are formatted into the result by NonCompliantPasswordErrorFormat. A repeated
     * history entry sets its error key along with the exception's detail, and any other
     * authentication failure sets a third key.
     */
    private void validatePassword(char[] pass, ResponseResult result, RequestContext requestContext) {
        try {
            new LoginEvent(requestContext.getDomainContext(), pass).execute();
        } catch (PasswordComplianceException e) {
            NonCompliantPasswordErrorFormat errorFormat = new NonCompliantPasswordErrorFormat(requestContext);
            errorFormat.format(e, result);
        } catch (HistoryRepeatedResponse e) {
            result.setErrorKey(strings[1], e.getDetail());
        } catch (AuthenticationException2 e) {
            result.setErrorKey(strings[2]);
        }
    }

    /**
     * Returns the string's chars in a new array for unscrambleToString to overwrite in place. A
     * one-char input is XORed with 73 first.
     */
    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) result[0] ^= (73);
        return result;
    }

    // XORs each char with a five-element repeating key to recover the stored string
    private static String unscrambleToString(char[] workChars) {
        for (int i = 0, n = workChars.length; i < n; i++) {
            workChars[i] = (char) (workChars[i] ^ ((i % 5) == 0 ? 111 : (i % 5) == 1 ? 77 : (i % 5) == 2 ? 33 : (i % 5) == 3 ? 11 : 73));
        }
        return new String(workChars).intern();
    }

    /**
     * By use: index 0 is the new-password error key, 1 is the history key, 2 is the authentication
     * key and 3 is the not-allowed key.
     */
    private static final String[] strings = {unscrambleToString(toScrambledChars("")), unscrambleToString(toScrambledChars("")), unscrambleToString(toScrambledChars("")), unscrambleToString(
            toScrambledChars(""))};
}
