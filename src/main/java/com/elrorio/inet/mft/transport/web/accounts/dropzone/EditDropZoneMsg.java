/*
 * Represents a web request to edit a drop zone. It reads its fields through the base class's
 * parameter getters and reports a name decoded once during class initialization. Dispatch is
 * two-step: the base class's untyped accept casts the handler to EditDropZoneMsg.Handler, and the
 * typed accept here calls handle(this).
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class EditDropZoneMsg extends BaseDropZoneMsg<EditDropZoneMsg.Handler> {

    /**
     * Shared by all instances. It is decoded before any constructor runs.
     */
    private static final String name = decode(toChars(""));

    public EditDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void validate(Validator validator) {
        // Passes this message and the response's result to the validator, with no checks added
        // here.
        validator.validate(this, responseContext.getResult());

    }

    @Override
    protected void accept(Handler handler) {
        handler.handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index mod 5. For example, index 2 uses 100
        // and index 5 uses 113.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Receives edit requests, and extends HandlerBase so it fits the base class's type bound.
     */
    public interface Handler extends HandlerBase {

        void handle(EditDropZoneMsg msg);
    }

}
