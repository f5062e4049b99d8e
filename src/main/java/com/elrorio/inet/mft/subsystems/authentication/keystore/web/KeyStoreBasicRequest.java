/*
 * Wraps a keystore request whose getParametersString is empty: getName returns the NAME constant
 * decoded at class load, accept hands the event to a KeyPairEventHandler, and process sends it
 * with the ResponseResult to validatePrivateKeyRequest.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyStoreBasicRequest extends KeystoreEvent<KeystoreFormValidator<KeyStoreBasicRequest>> {

    private static final String NAME = decodeString(decryptChars(""));

    public KeyStoreBasicRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Reads a single parameter straight from requestContext on each call, with no caching.
     */
    public String getDefaultParameter() {
        return requestContext.getParameter("", "");
    }

    /**
     * The handler must be a KeyPairEventHandler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyPairEventHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyStoreBasicRequest> validator, ResponseResult result) {
        validator.validatePrivateKeyRequest(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // For a one-char input, 34 here and 69 in decodeString combine to a mask of 103.
        if (chars.length < 2)
            chars[0] ^= 34;
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static String decodeString(char[] string) {
        char[] array = string;
        char[] chars;
        int length = array.length;
        for (int i = 0; length > i; ++i) {
            chars = array;
            int part1 = i;
            char c = chars[part1];
            int key;
            // Index 6 gives 6 % 5 = 1 and key 14; index 9 takes the default, 34.
            switch (i % 5) {
                case 0: {
                    key = 69;
                    break;
                }
                case 1: {
                    key = 14;
                    break;
                }
                case 2: {
                    key = 41;
                    break;
                }
                case 3: {
                    key = 127;
                    break;
                }
                default: {
                    key = 34;
                }
            }
            chars[part1] = (char)(c ^ key);
        }
        // The input array is modified in place, then copied and interned.
        return new String(array).intern();
    }
}
