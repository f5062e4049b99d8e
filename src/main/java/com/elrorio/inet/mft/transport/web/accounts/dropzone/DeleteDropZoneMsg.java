/*
 * Represents a request to delete drop zones. Unlike the other messages, it reads a multi-valued
 * parameter holding several zone names. Its message name and that parameter's key live together in
 * a two-element array that is decoded during class initialization. Dispatch and validation follow
 * the base class's typed-handler pattern: the untyped accept casts the handler, and the typed
 * accept calls handle(this).
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class DeleteDropZoneMsg extends BaseDropZoneMsg<DeleteDropZoneMsg.Handler> {

    /**
     * Index 0 holds the message name and index 1 holds the key for the zone-name list. Both
     * getters below rely on this order.
     */
    private static final String[] nameAndParam = {
        decode(toChars("")),
        decode(toChars("")),
    };

    public DeleteDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameAndParam[0];
    }

    public String[] getDropZoneNames() {
        // A new empty array is given as the default for the multi-valued lookup.
        return requestContext.getParameters(nameAndParam[1], new String[0]);
    }

    @Override
    protected void validate(Validator validator) {
        // The validator receives this message with the response's result, and no local checks are
        // added.
        validator.validate(this, responseContext.getResult());

    }

    @Override
    protected void accept(Handler handler) {
        handler.handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // XORs each character with the key at its index mod 5. For example, index 3 uses 26 and
        // index 5 wraps back to 66.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implemented by whatever processes delete requests. It is reached through the base class's
     * cast and then handle(this).
     */
    public interface Handler extends HandlerBase {

        void handle(DeleteDropZoneMsg msg);
    }

}
