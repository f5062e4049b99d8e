/*
 * Edits an existing virtual path by reusing the add-path message's parameters; it overrides only
 * the name, the validator call and the handler it is dispatched to.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg extends AddVirtualPathMsg {

    /**
     * Computed once at class load; getName returns this interned instance on every call.
     */
    private static final String encodedString = decodeString(xorChars(""));

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedString;
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddVirtualPathMsg> validator, ResponseResult result) {
        // The validator receives this edit message directly, with the same result object that
        // collects every outcome of the request.
        validator.validate(this, result);
    }

    /**
     * The object passed in is already an EventHandler by type and must also implement
     * EditVirtualPathMsg.Handler, or the cast fails.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Unlike EditUserMsg.Handler, this interface does not extend EventHandler, so a handler must
     * declare both types to be reachable through accept.
     */
    public interface Handler {

        void handle(EditVirtualPathMsg msg);

    }

    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    /**
     * Each char is XORed with the key for its index modulo 5 (90, 27, 45, 113, 96), and the result
     * is interned.
     */
    private static String decodeString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 113;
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
