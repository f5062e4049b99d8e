/*
 * Defines a WebMsg subtype whose name is a constant computed once at class load by passing a
 * literal through charsOf and then xorDecode. It returns an empty parameter string, passes both
 * contexts up to WebMsg unchanged, and dispatches itself to a Handler through accept.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AdvancedSearchMessage extends WebMsg {

    /**
     * Computed once during class initialisation, so every instance shares this value and getName
     * does no work per call.
     */
    private static final String nameValue = xorDecode(charsOf(""));

    public AdvancedSearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameValue;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    public void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Turns the literal into a mutable char array for xorDecode; a one-character literal also has
     * its character XORed with 0x59 here, on top of the per-position key applied later.
     */
    private static char[] charsOf(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions: index 7 gives 7 % 5 = 2 and key 40, while
            // index 4 falls to the default and gets 89.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one canonical String instance.
        return new String(chars).intern();
    }

    /**
     * Implemented by the code that processes this message; accept casts to it and calls handle.
     */
    public interface Handler extends EventHandler {

        void handle(AdvancedSearchMessage message);

    }

}
