/*
 * Immutable name and value pair handed to a NameValueHandler's handle method. The name must be
 * non-null and the value must pass isValidString, and neither can change after construction.
 * toString wraps both with two constant pieces. An unhandled request ends in
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest5 implements Request<NameValueHandler> {
    private final String name;
    private final String value;
    /**
     * Used by toString: index 1 goes before the name and index 0 goes before the value.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    // -- Initialization --------------------------------------
    public NameValueRequest5(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        // The value is checked with isValidString, not with the notNull check applied to the name.
        Assert.isValidString(value);
        this.value = value;
    }

    // -- Interface Request<NameValueHandler> ----------------------
    public boolean accept(NameValueHandler requestHandler, EventContext context) throws RequestException {
        // Returns true once handle returns; an exception from the handler propagates instead.
        requestHandler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    // -- Properties -----------------------------------------
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    // -- Object overrides ----------------------------------------
    public String toString() {
        // Both values are followed by a quote, and the result ends with a closing brace.
        return strings[1] + name + '\'' +
            strings[0] + value + '\'' + '}';
    }

    // -- String constants ----------------------------------------
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0x30. Longer strings pass
            // unchanged.
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: index 6 gives 6 % 5 = 1, so it is XORed with 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
