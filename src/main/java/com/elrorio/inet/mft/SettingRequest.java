/*
 * Request that carries a setting name and its value and passes itself to a SessionRequestHandler.
 * accept calls the handler and returns true unless the handler throws. onNotHandled throws
 * RequestNotHandledException when no handler took the request. toString quotes both fields, using
 * two constants decoded during class initialization.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class SettingRequest implements Request<SessionRequestHandler> {

    private final String name;
    private final String value;

    /**
     * The two arguments get different checks: name only has to be non-null, while value must pass
     * Assert.isValidString.
     */
    public SettingRequest(String name, String value) {

        Assert.notNull(name);
        this.name = name;
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * The handler's outcome is not inspected; any RequestException it throws propagates to the
     * caller.
     */
    public boolean accept(SessionRequestHandler handler, EventContext context) throws RequestException {
        handler.handleRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return strings[1] + name + '\'' +
                strings[0] + value + '\'' +
                '}';
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        // Alters the array in place, choosing the key by idx % 5, so index 9 uses the same case as
        // index 4.
        for (int idx = 0, len = chars.length; len > idx; idx++) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 0x09;
                    break;
                case 1:
                    chars[idx] ^= 0x51;
                    break;
                case 2:
                    chars[idx] ^= 0x10;
                    break;
                case 3:
                    chars[idx] ^= 0x08;
                    break;
                default:
                    chars[idx] ^= 0x6b;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * Entry 1 precedes the quoted name and entry 0 precedes the quoted value in toString.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };
}
