/*
 * A virtual-path message carrying a list of path ids, read from a multi-valued request parameter.
 * getParametersString reports those ids, joined by ArrayTools after a fixed prefix, instead of the
 * single path id used by its parent. Validation goes through a VirtualPathValidator, and accept
 * dispatches to the package-private Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class DeleteVirtualPathMsg extends BaseVirtualPathMsg<VirtualPathValidator<DeleteVirtualPathMsg>> {
    /**
     * Entry 0 is the message name, entry 1 the multi-valued parameter name, and entry 2 the
     * prefix.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    public DeleteVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[0];
    }

    @Override
    public String getParametersString() {
        // Overrides the parent so the whole list of ids is reported, not the single getPathId
        // value.
        return encodedStrings[2] + ArrayTools.toString(getPathIds());
    }

    public String[] getPathIds() {
        // Distinct from the inherited getPathId, which reads one value under a different parameter
        // name; this falls back to an empty array.
        return requestContext.getParameters(encodedStrings[1], new String[0]);
    }

    @Override
    protected void validate(VirtualPathValidator<DeleteVirtualPathMsg> validator, ResponseResult result) {
        // Delegates to the VirtualPathValidator, which records its outcome in result for the
        // inherited isValid.
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Package-private, so implementations must live in this package.
     */
    interface Handler extends EventHandler {
        void handle(DeleteVirtualPathMsg msg);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'R';
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] encodedChars) {
        int i = 0;
        char[] decodedChars = encodedChars;
        // The key follows i % 5 across the array, which is changed in place before interning.
        for (int length = decodedChars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 82;
                    break;
            }
            decodedChars[i] ^= (char) key;
        }
        return new String(decodedChars).intern();
    }
}
