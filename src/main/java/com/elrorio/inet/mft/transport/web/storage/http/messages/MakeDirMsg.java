/*
 * Defines a WebHttpMsg subtype that reports a constant name and a parameter string made of a
 * constant prefix followed by getPath. Both constants are built once in the static initialiser via
 * xorChars and decodeString.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {

    /**
     * Index 0 is the name and index 1 is the prefix placed before the path.
     */
    private static final String[] labels;

    static {
        labels = new String[2];
        labels[0] = decodeString(xorChars(""));
        labels[1] = decodeString(xorChars(""));
    }

    public MakeDirMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // String concatenation renders a null path as the text "null" instead of throwing.
        return labels[1] + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x48 here before the position key is applied.
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 10 gives 10 % 5 = 0 and key 18.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 72;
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

        void handle(MakeDirMsg message);

    }

}
