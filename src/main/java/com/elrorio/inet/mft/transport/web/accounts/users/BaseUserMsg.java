/*
 * Reads a user id from the request and builds a parameters string from a fixed prefix followed by
 * that id. It also runs validation: isValid passes a validator and the message's result object to
 * the validate method that each subclass supplies, then reads success back from that same object.
 * The strings it uses are built once at class load into a static table by two private helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * V is bound to validators of some message subtype, so each concrete message fixes which validator
 * its isValid accepts.
 */
abstract class BaseUserMsg<V extends Validator<? extends BaseUserMsg>> extends WebMsg {
    /**
     * Indexed by position: entry 0 is the request parameter name read by getUserId, and entry 1 is
     * the prefix that getParametersString puts before the id.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")) };

    BaseUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return encodedStrings[1] + getUserId();
    }

    public String getUserId() {
        // The default passed here is null, unlike getPathId in BaseVirtualPathMsg, which passes an
        // empty string; ChangePasswordHandler tests this value against null to choose between a
        // named user and the connection's own account.
        return requestContext.getParameter(encodedStrings[0], null);
    }

    public boolean isValid(V validator) {
        // The validator records its outcome in the object returned by getResult(), and the return
        // value is read from that same object after validate has run.
        validate(validator, getResult());
        return getResult().isSuccess();
    }

    protected abstract void validate(V validator, ResponseResult result);

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 87;
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key is chosen by i % 5, so index 7 uses the same key as index 2; the array is
        // changed in place.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 87;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        // Interning makes equal results share one String instance.
        return new String(decodedChars).intern();
    }
}
