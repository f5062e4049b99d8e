/*
 * Wraps a key-import form submission as a KeystoreEvent; alias, key size, format and both
 * passwords are read from requestContext on each call. accept hands it to a KeyImportHandler,
 * process passes it with the ResponseResult to validateKeyPairRequest, and the names table, filled
 * at class load, supplies every name and pattern.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyImportRequest extends KeystoreEvent<KeystoreFormValidator<KeyImportRequest>> implements KeyFormEvent {

    private static final String[] names = { decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")) };

    public KeyImportRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return names[5];
    }

    @Override
    public String getParametersString() {
        // Uses names[6] as the String.format pattern with alias and key size as arguments; key
        // size comes from getKeySize, which passes -1 as its default.
        return String.format(names[6], getAlias(), getKeySize());
    }

    public String getValue() {
        return requestContext.getParameter("", "");
    }

    public KeyFormat2 getFormat() {
        // Resolves the parameter into a KeyFormat2 constant with null passed as the default, so a
        // null result has to be expected.
        return requestContext.getParameterEnum(names[3], KeyFormat2.class, null);
    }

    public String getAlias() {
        return requestContext.getParameter(names[1]);
    }

    public int getKeySize() {
        return requestContext.getParameterInt(names[2], -1);
    }

    public char[] getStorePassword() {
        return requestContext.getParameter(names[4], "").toCharArray();
    }

    public char[] getKeyPassword() {
        return requestContext.getParameter(names[0], "").toCharArray();
    }

    /**
     * Requires a KeyImportHandler; another handler type makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyImportHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyImportRequest> validator, ResponseResult result) {
        validator.validateKeyPairRequest(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char input is XORed with 127 here and then with 4 in decodeString, a combined mask
        // of 123.
        if (chars.length < 2)
            chars[0] ^= 127;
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
            // Index 8 gives 8 % 5 = 3 and key 113; index 4 takes the default branch, 127.
            switch (i % 5) {
                case 0: {
                    key = 4;
                    break;
                }
                case 1: {
                    key = 86;
                    break;
                }
                case 2: {
                    key = 115;
                    break;
                }
                case 3: {
                    key = 113;
                    break;
                }
                default: {
                    key = 127;
                }
            }
            chars[part1] = (char)(c ^ key);
        }
        // The caller's array is overwritten in place before being copied into the interned String.
        return new String(array).intern();
    }
}
