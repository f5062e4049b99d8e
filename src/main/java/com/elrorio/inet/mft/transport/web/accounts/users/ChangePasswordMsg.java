/*
 * Carries a change-password request. It exposes the old password, new password and confirmation,
 * each read from a request parameter as a char array. It validates itself through a
 * PasswordValidator and dispatches itself to its Handler through accept. ChangePasswordHandler
 * reads these values after isValid has run, and uses the inherited user id to pick the target
 * account.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends BaseUserMsg<PasswordValidator<ChangePasswordMsg>> {
    /**
     * Entry 0 is the message name; entries 1 to 3 are the parameter names for the new password,
     * the confirmation and the old password.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    public ChangePasswordMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[0];
    }

    public final char[] getOldPassword() {
        // Each call reads the parameter again and returns a new array; an empty string is passed
        // as the default.
        return requestContext.getParameter(encodedStrings[3], "").toCharArray();
    }

    public final char[] getNewPassword() {
        return requestContext.getParameter(encodedStrings[1], "").toCharArray();
    }

    public final char[] getPasswordConfirm() {
        return requestContext.getParameter(encodedStrings[2], "").toCharArray();
    }

    @Override
    protected void validate(PasswordValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '|';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key cycles on i % 5, so index 6 uses the same key as index 1.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 124;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }

    /**
     * Implemented by ChangePasswordHandler, which binds itself to this message class on each
     * connection.
     */
    public interface Handler extends EventHandler {
        void handle(ChangePasswordMsg msg);
    }
}
