/*
 * Wraps a keystore listing request whose getParametersString is empty as a KeystoreEvent: getName
 * returns NAME, decoded once at class load, accept dispatches to a KeyFileEventHandler, and
 * process delegates to the validator's generic validate method with the ResponseResult.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyStoreListRequest extends KeystoreEvent<KeystoreFormValidator<KeyStoreListRequest>> {

    private static final String NAME = decodeString(decryptChars(""));

    public KeyStoreListRequest(RequestContext requestContext, ResponseContext responseContext) {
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
     * The handler must be a KeyFileEventHandler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyFileEventHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyStoreListRequest> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char input gets 124 here and 50 in decodeString, a combined mask of 78.
        if (chars.length < 2)
            chars[0] ^= 124;
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating XOR key.
    private static String decodeString(char[] string) {
        char[] saved = string;
        char[] chars;
        int length = saved.length;
        for (int i = 0; length > i; ++i) {
            chars = saved;
            int part1 = i;
            char c = chars[part1];
            int key;
            // Key 124 appears twice in the cycle: index 6 gives 6 % 5 = 1 and key 124, and index 9
            // takes the default, also 124.
            switch (i % 5) {
                case 0: {
                    key = 50;
                    break;
                }
                case 1: {
                    key = 124;
                    break;
                }
                case 2: {
                    key = 27;
                    break;
                }
                case 3: {
                    key = 17;
                    break;
                }
                default: {
                    key = 124;
                }
            }
            chars[part1] = (char)(c ^ key);
        }
        // The caller's array is rewritten in place, then copied into the interned String.
        return new String(saved).intern();
    }
}
