package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

/**
 * A user message carrying a list of mask ids, read from a multi-valued request parameter.
 * getParametersString reports those ids, joined by ArrayTools after a fixed prefix, instead of the
 * user id used by the base. Validation goes through an IpAccessValidator, and accept dispatches to
 * the package-private Handler.
 */
public class DeleteIpAccessMsg extends BaseUserMsg<IpAccessValidator<DeleteIpAccessMsg>> {
    /**
     * Entry 1 is the message name, entry 0 the prefix for getParametersString, and entry 2 the
     * parameter name for the mask ids.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    public DeleteIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[1];
    }

    @Override
    public String getParametersString() {
        // The user id is not part of this string, even though getUserId is still available to the
        // handler.
        return encodedStrings[0] + ArrayTools.toString(getMaskIds());
    }

    public String[] getMaskIds() {
        // An empty array is the fallback, so the result is never null when the parameter is
        // missing.
        return requestContext.getParameters(encodedStrings[2], new String[0]);
    }

    @Override
    protected void validate(IpAccessValidator<DeleteIpAccessMsg> validator, ResponseResult result) {
        // Delegates to the IpAccessValidator, which writes into result; isValid then reads success
        // from the same object.
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 28;
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key follows i % 5, so the five key values repeat every five characters.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 28;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }

    /**
     * Package-private, so only handlers in this package can receive this message.
     */
    interface Handler extends EventHandler {
        void handle(DeleteIpAccessMsg msg);
    }
}
