/*
 * A user message for a batch delete. It reads a list of user ids and a boolean flag for owned
 * accounts from the request. getParametersString formats both values with a fixed pattern instead
 * of using the base prefix and single user id. Validation goes through a plain Validator, and
 * accept dispatches to the public Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends BaseUserMsg<Validator<DeleteUserMsg>> {
    /**
     * Entry 0 is the message name, entry 1 the boolean parameter name, entry 2 the format pattern,
     * and entry 3 the multi-valued user id parameter.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // The pattern receives two arguments in order: the ids joined by ArrayTools, then the flag
        // boxed as a Boolean.
        return String.format(encodedStrings[2], new Object[] { ArrayTools.toString(getUserIds()), Boolean.valueOf(isDeleteOwnedAccounts()) });
    }

    public String[] getUserIds() {
        // An empty array is the fallback, so a request without ids gives a zero-length array
        // rather than null.
        return requestContext.getParameters(encodedStrings[3], new String[0]);
    }

    public boolean isDeleteOwnedAccounts() {
        // Parsed by getParameterBoolean from the request context, with no default passed.
        return requestContext.getParameterBoolean(encodedStrings[1]);
    }

    @Override
    protected void validate(Validator<DeleteUserMsg> validator, ResponseResult result) {
        // Delegates to a plain Validator; any check on the ids or the flag is left to it, and it
        // writes into result.
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 25;
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key cycles on i % 5, so index 9 uses the same key as index 4.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 25;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }

    /**
     * Public, unlike the package-private handlers of the other delete messages.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteUserMsg msg);
    }
}
