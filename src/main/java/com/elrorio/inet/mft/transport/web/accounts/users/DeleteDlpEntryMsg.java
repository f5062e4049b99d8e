/*
 * A virtual-path message carrying a list of entry ids. getEntryIds reads every value of a
 * multi-valued request parameter. getParametersString reports those ids, joined by ArrayTools
 * after a fixed prefix, instead of the path id used by its parent. Validation goes through a
 * VirtualPathValidator, and accept dispatches to the package-private Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class DeleteDlpEntryMsg extends BaseVirtualPathMsg<VirtualPathValidator<DeleteDlpEntryMsg>> {
    /**
     * Entry 0 is the message name, entry 1 the multi-valued parameter name, and entry 2 the
     * prefix.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    public DeleteDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // Replaces the parent string, so the path id is left out and only the joined entry ids
        // follow the prefix.
        return encodedStrings[2] + ArrayTools.toString(getEntryIds());
    }

    public String[] getEntryIds() {
        // Falls back to an empty array, so callers can iterate the result without testing for
        // null.
        return requestContext.getParameters(encodedStrings[1], new String[0]);
    }

    @Override
    protected void validate(VirtualPathValidator<DeleteDlpEntryMsg> validator, ResponseResult result) {
        // The validator records problems with the entry ids or path in result, and the inherited
        // isValid reads success from it.
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'G';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key cycles on i % 5, so index 8 uses the same key as index 3.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 71;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }

    /**
     * Package-private, so only types in this package can implement it.
     */
    interface Handler extends EventHandler {
        void handle(DeleteDlpEntryMsg msg);
    }
}
