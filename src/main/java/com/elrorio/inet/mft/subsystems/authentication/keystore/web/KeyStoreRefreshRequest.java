/*
 * Wraps a keystore refresh request whose getParametersString is empty as a KeystoreEvent: getName
 * returns NAME, decoded once at class load, accept dispatches to a KeyDeleteEventHandler, and
 * process passes the event to the validator's generic validate method with the ResponseResult.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyStoreRefreshRequest extends KeystoreEvent<KeystoreFormValidator<KeyStoreRefreshRequest>> {

    private static final String NAME = decodeString(decryptChars(""));

    public KeyStoreRefreshRequest(RequestContext requestContext, ResponseContext responseContext) {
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
     * Only a KeyDeleteEventHandler is accepted here; another type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyDeleteEventHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyStoreRefreshRequest> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char input gets 22 here and 61 in decodeString, a combined mask of 43.
        if (chars.length < 2)
            chars[0] ^= 22;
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
            char c1 = chars[part1];
            int key;
            // Index 7 gives 7 % 5 = 2 and key 90; index 4 takes the default, 22.
            switch (i % 5) {
                case 0: {
                    key = 61;
                    break;
                }
                case 1: {
                    key = 127;
                    break;
                }
                case 2: {
                    key = 90;
                    break;
                }
                case 3: {
                    key = 27;
                    break;
                }
                default: {
                    key = 22;
                }
            }
            chars[part1] = (char)(c1 ^ key);
        }
        // The input array is modified in place, then copied into the interned String.
        return new String(array).intern();
    }
}
