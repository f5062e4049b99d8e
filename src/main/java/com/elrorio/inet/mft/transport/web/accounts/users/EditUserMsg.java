/*
 * Edits an existing user by inheriting every parameter and accessor of the add-user message; only
 * the name, the object handed to the validator and the handler type it is dispatched to differ.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditUserMsg extends AddUserMsg {

    /**
     * Computed and interned once at class load, so getName returns the same instance on every
     * call.
     */
    private static final String encodedString = decodeString(xorChars(""));

    public EditUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedString;
    }

    @Override
    protected void validate(Validator<? extends AddUserMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * Requires the handler passed in to implement EditUserMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Because it extends EventHandler, a class implementing it can be passed straight to accept.
     */
    public interface Handler extends EventHandler {

        void handle(EditUserMsg msg);

    }

    /**
     * Returns the chars of s; only inputs shorter than two chars have their first char XORed with
     * 96 before decodeString runs.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    /**
     * XORs each char with the key for its index modulo 5 (85, 17, 54, 62, 96), then interns the
     * resulting string.
     */
    private static String decodeString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 96;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String decoded = new String(chars);

        return decoded.intern();
    }

}
