/*
 * Defines a WebHttpMsg subtype that adds only a constant name, built once at class load by
 * xorChars and decodeString, and dispatch to its own Handler interface.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {

    /**
     * Computed once during class initialisation and shared by all instances.
     */
    private static final String nameValue = decodeString(xorChars(""));

    public ListMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameValue;
    }

    /**
     * Throws ClassCastException if the handler does not implement ListMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * A one-character input is XORed with 0x5c here in addition to its position key.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 9 gives 9 % 5 = 4, which reaches the default and key 92.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 92;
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

        void handle(ListMsg message);

    }

}
