/*
 * Defines a WebHttpMsg subtype that adds only a constant name and Handler dispatch, so its
 * parameter string and request data come from WebHttpMsg. The name is built once at class load by
 * xorChars followed by decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CdupMsg extends WebHttpMsg {

    /**
     * Computed once during class initialisation and shared by all instances.
     */
    private static final String nameValue = decodeString(xorChars(""));

    public CdupMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameValue;
    }

    /**
     * Throws ClassCastException if the handler does not implement CdupMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * A one-character input has its character XORed with 0x24 here before decodeString applies its
     * own key.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo five: index 6 gives 6 % 5 = 1 and key 20.
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Callback interface that accept casts the handler to.
     */
    public interface Handler extends EventHandler {

        void handle(CdupMsg message);

    }

}
