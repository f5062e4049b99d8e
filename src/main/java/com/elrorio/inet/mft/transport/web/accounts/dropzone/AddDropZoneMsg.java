/*
 * Represents a web request to add a drop zone. It reports a fixed message name and reaches its
 * handler by double dispatch: the base class's untyped accept casts the handler and calls the
 * typed accept here, which calls handle(this). Validation passes this message and the response's
 * result to the validator.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class AddDropZoneMsg extends BaseDropZoneMsg<AddDropZoneMsg.Handler> {

    /**
     * Decoded once during class initialization, so every instance returns the same interned
     * string.
     */
    private static final String name = decode(toChars(""));

    public AddDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void validate(Validator validator) {
        // Adds no checks of its own and only passes along the response context's result object.
        validator.validate(this, responseContext.getResult());

    }

    @Override
    protected void accept(Handler handler) {
        handler.handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with the key chosen by its index mod 5. For example, index 0
        // uses 53 and index 6 uses 20. Running the same pass twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callers implement this to receive add requests, and extending HandlerBase lets it satisfy
     * the base class's bound.
     */
    public interface Handler extends HandlerBase {

        void handle(AddDropZoneMsg msg);
    }

}
