/*
 * Defines an UploadSessionMsg subtype that adds a mode check, its own name and dispatch to its own
 * Handler. isAsciiMode compares a request parameter with a constant, ignoring case. Three
 * constants are built once at class load through xorChars and decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadMsg extends UploadSessionMsg {

    /**
     * Index 0 is the value compared against, index 1 the request-parameter key, and index 2 the
     * name.
     */
    private static final String[] labels;

    static {
        labels = new String[3];
        labels[0] = decodeString(xorChars(""));
        labels[1] = decodeString(xorChars(""));
        labels[2] = decodeString(xorChars(""));
    }

    public UploadMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public boolean isAsciiMode() {
        // equalsIgnoreCase is called on the constant, so a missing parameter (null) simply yields
        // false rather than throwing.
        return labels[0].equalsIgnoreCase(requestContext.getParameter(labels[1]));

    }

    @Override
    public String getName() {
        return labels[2];
    }

    @Override
    protected void accept(EventHandler handler) {
        ((UploadMsg.Handler) handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x5d here before the position key is applied.
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 0 gives 0 % 5 = 0 and key 107, and index 5 gets the same key.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 93;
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

        void handle(UploadMsg message);

    }

}
