/*
 * Defines a WebHttpMsg subtype whose parameter string is a constant prefix followed by every path
 * from getPathes, joined with a separator literal. The prefix and the name are built once at class
 * load through xorChars and decodeString and stored in a two-element array.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {

    /**
     * Index 0 is the parameter-string prefix and index 1 is the name, the reverse of the order
     * used in CwdMsg.
     */
    private static final String[] prefixAndName;

    static {
        prefixAndName = new String[2];
        prefixAndName[0] = decodeString(xorChars(""));
        prefixAndName[1] = decodeString(xorChars(""));
    }

    public DeleteMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return prefixAndName[1];
    }

    @Override
    public String getParametersString() {
        // Starting the buffer with the prefix means a null or empty path array yields just the
        // prefix.
        StringBuffer result = new StringBuffer(prefixAndName[0]);
        String[] pathes = getPathes();
        if (pathes != null) {
            for (int i = 0; i < pathes.length; i++) {
                // The separator goes only between entries, so two paths give prefix, first path,
                // separator, second path, with nothing trailing.
                if (i > 0) {
                    result.append("");
                }
                result.append(pathes[i]);
            }
        }
        return result.toString();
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
            // Index 5 gives 5 % 5 = 0 and key 95.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 106;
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

        void handle(DeleteMsg message);

    }

}
