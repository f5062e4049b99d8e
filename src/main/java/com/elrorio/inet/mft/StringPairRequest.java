/*
 * Carries a fixed key and value pair to a ListRequestHandler2 through handleStringPairRequest.
 * accept returns true once that call returns, and onNotHandled throws RequestNotHandledException.
 * Both parts are set only in the constructor. toString wraps the key and the value in single
 * quotes after two decoded labels and ends with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class StringPairRequest implements Request<ListRequestHandler2> {

    private final String key;
    private final String value;

    private static final String str[] = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    public StringPairRequest(final String key, final String value) {
        // The key and the value go through different checks: Assert.notNull for the key and
        // Assert.isValidString for the value. Each check runs before its own field is set.
        Assert.notNull(key);
        this.key = key;
        Assert.isValidString(value);
        this.value = value;
    }

    public boolean accept(ListRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handleStringPairRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        // str[1] comes before the key and str[0] comes before the value.
        return str[1] + key + '\'' + str[0] + value + '\'' + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // decodes the encoded string constants
    private static String decode(char[] chars) {
        // The key is chosen by the index modulo 5, so index 2 gets 28 and index 7 gets 28 as well.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 41;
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
