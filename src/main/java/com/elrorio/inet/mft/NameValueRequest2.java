package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A name-value pair request.
 */
public class NameValueRequest2 implements Request<ServiceEventHandler2> {

    private final String name;
    private final String value;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Creates a name-value pair request.
     * @param name name.
     * @param value value.
     */
    public NameValueRequest2(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * Accepts a service event request handler.
     * @param handler service event request handler.
     * @param context event context (ignored).
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(ServiceEventHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Raises an error to indicate the request was not response to.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return new StringBuilder().append(strings[1]).append(name).append('\'').append(strings[0]).append(value).append('\'').append('}').toString();
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * Decodes the characters of a string constant with a repeating XOR key.
     * @param chars encoded characters.
     * @return decoded string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 126;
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
