/*
 * Defines a WebHttpMsg subtype that reports a constant name, a parameter string made of a constant
 * prefix followed by getPath, and a validation step run through a StorageValidator. Both constants
 * are built once in the static initialiser via xorChars then decodeString and kept in a
 * two-element array.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.StorageValidator;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {

    /**
     * Index 0 holds the value getName returns; index 1 holds the prefix that getParametersString
     * puts before the path.
     */
    private static final String[] nameAndPrefix;

    static {
        nameAndPrefix = new String[2];
        nameAndPrefix[0] = decodeString(xorChars(""));
        nameAndPrefix[1] = decodeString(xorChars(""));
    }

    public CwdMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameAndPrefix[0];
    }

    @Override
    public String getParametersString() {
        // String concatenation renders a null path as the text "null" instead of throwing.
        return nameAndPrefix[1] + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Passes this message and the object from getResult to validate, then reads that same object's
     * success flag, so the answer reflects whatever state validate left in it.
     */
    public boolean isValid(StorageValidator validator) {
        validator.validate(this, getResult());
        return getResult().isSuccess();
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed with 0x36 here in addition to its position key.
        if (chars.length < 2) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // Reverses the XOR encoding of the string constants with a five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives 3 % 5 = 3 and key 9; index 8 gives the same key.
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 54;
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

        void handle(CwdMsg message);

    }

}
