/*
 * Defines a WebHttpMsg subtype whose source and target are two request parameters, read fresh on
 * each call. The parameter string formats both through a constant pattern, and four constants
 * built in one array initialiser supply the pattern, the name and the two parameter keys.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {

    private static final String[] labels;

    static {
        // Elements are evaluated left to right: index 0 is the format pattern, 1 the name, 2 the
        // source key and 3 the target key.
        labels = new String[]{decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};
    }

    public RenameMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * Passes an empty string as the second argument to getParameter.
     */
    public String getSource() {
        return requestContext.getParameter(labels[2], "");
    }

    public String getTarget() {
        return requestContext.getParameter(labels[3], "");
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The source is the first format argument and the target the second, so the pattern's
        // specifiers must follow that order.
        return String.format(labels[0], getSource(), getTarget());
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-character input is XORed with 0x0c here before the position key is applied.
            chars[0] ^= 0xc;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 12 gives 12 % 5 = 2 and key 14.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 12;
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

        void handle(RenameMsg message);

    }

}
