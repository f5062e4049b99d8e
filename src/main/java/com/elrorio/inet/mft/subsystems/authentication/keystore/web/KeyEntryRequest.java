/*
 * Wraps a key-entry form submission as a KeystoreEvent whose getters read alias, store name, key
 * name, key size and passwords from requestContext on each call, with nothing cached. accept hands
 * the event to a KeyEntryHandler and process passes it to validatePgpKeyRequest, while every name
 * and pattern it uses comes from the names table built once at class load.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class KeyEntryRequest extends KeystoreEvent<KeystoreFormValidator<KeyEntryRequest>> implements KeyFormEvent {

    /**
     * Getters index this table by position, so reordering entries changes which parameter each
     * getter reads.
     */
    private static final String[] names = { decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")), decodeString(decryptChars("")) };

    public KeyEntryRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return names[1];
    }

    @Override
    public String getParametersString() {
        // Uses names[8] as the String.format pattern, with alias, store name and key size as its
        // three arguments in that order.
        return String.format(names[8], getAlias(), getStoreName(), getKeySize());
    }

    public String getValue() {
        return requestContext.getParameter("", "");
    }

    public String getAlias() {
        return requestContext.getParameter(names[4]);
    }

    public String getKeyName() {
        return requestContext.getParameter(names[0], "");
    }

    public String getCompositeName() {
        StringBuilder sb = new StringBuilder(getAlias());
        // The suffix is appended only for a non-empty key name: alias "main" with key name "rsa"
        // gives "main", then names[3], then "rsa", while an empty key name leaves just "main".
        if (getKeyName().length() != 0)
            sb.append(names[3]).append(getKeyName()).append("");
        return sb.toString();
    }

    public String getStoreName() {
        return requestContext.getParameter(names[2]);
    }

    public int getKeySize() {
        return requestContext.getParameterInt(names[6], -1);
    }

    public char[] getKeyPassword() {
        // toCharArray yields a new array on each call, so a caller can wipe it without affecting
        // later reads.
        return requestContext.getParameter(names[7], "").toCharArray();
    }

    public char[] getStorePassword() {
        return requestContext.getParameter(names[5], "").toCharArray();
    }

    /**
     * The handler must be a KeyEntryHandler; any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((KeyEntryHandler) eventHandler).handle(this);
    }

    @Override
    protected void process(KeystoreFormValidator<KeyEntryRequest> validator, ResponseResult result) {
        validator.validatePgpKeyRequest(this, result);
    }

    private static char[] decryptChars(String string) {
        char[] chars = string.toCharArray();
        // A one-char input is XORed with 13 here and then with 44, decodeString's key for index 0.
        if (chars.length < 2)
            chars[0] ^= 13;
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
            // The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2 and key 15, while
            // index 4 falls to the default, 13.
            switch (i % 5) {
                case 0: {
                    key = 44;
                    break;
                }
                case 1: {
                    key = 39;
                    break;
                }
                case 2: {
                    key = 15;
                    break;
                }
                case 3: {
                    key = 76;
                    break;
                }
                default: {
                    key = 13;
                }
            }
            chars[part1] = (char)(c ^ key);
        }
        // The input array is changed in place and then copied into the interned result.
        return new String(array).intern();
    }
}
