/*
 * Represents a web request to manage drop zones. It reads its parameters through the base class
 * and reports a name decoded once during class initialization. The base class's untyped accept
 * casts the handler to ManageDropZoneMsg.Handler, then the typed accept here calls handle(this).
 * Validation forwards this message and the response's result.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ManageDropZoneMsg extends BaseDropZoneMsg<ManageDropZoneMsg.Handler> {

    /**
     * Decoded a single time, so every instance returns the same interned string.
     */
    private static final String name = decode(toChars(""));

    public ManageDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void validate(Validator validator) {
        // Adds no checks of its own and only supplies the response context's result.
        validator.validate(this, responseContext.getResult());

    }

    @Override
    protected void accept(Handler handler) {
        handler.handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decode(char[] chars) {
        // XORs each character with the key at its index mod 5. For example, index 1 uses 94 and
        // index 6 uses 94 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Implemented to handle manage requests. It is reached through the base class's cast to this
     * type.
     */
    public interface Handler extends HandlerBase {

        void handle(ManageDropZoneMsg msg);
    }

}
