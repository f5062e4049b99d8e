/*
 * Extends the user message base with a virtual path id, read from the request with an empty-string
 * default. getParametersString is replaced so that it reports a fixed prefix plus the path id
 * instead of the user id. isValid and validate are redeclared with the base behaviour: validate is
 * called with getResult(), and success is then read from that result. It keeps its own static
 * string table, filled at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;

/**
 * V is narrowed to validators of virtual-path message subtypes.
 */
abstract class BaseVirtualPathMsg<V extends Validator<? extends BaseVirtualPathMsg>> extends BaseUserMsg<V> {
    /**
     * Entry 0 is the request parameter name read by getPathId, and entry 1 is the prefix used by
     * getParametersString.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")) };

    BaseVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // Replaces the base string entirely, so the user id does not appear in this form.
        return encodedStrings[1] + getPathId();
    }

    public String getPathId() {
        // Passes an empty string as the default, where getUserId passes null, so callers get a
        // String rather than null when the parameter has no value.
        return requestContext.getParameter(encodedStrings[0], "");
    }

    @Override
    public boolean isValid(V validator) {
        validate(validator, getResult());
        return getResult().isSuccess();
    }

    @Override
    protected abstract void validate(V validator, ResponseResult result);

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'l';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key cycles on i % 5, so index 5 starts the cycle again with the same key as index 0;
        // the interned result is returned.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 108;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }
}
