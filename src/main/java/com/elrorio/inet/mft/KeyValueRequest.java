package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The key-value pair request.
 */
public class KeyValueRequest implements Request<AuditEventHandler> {

    private final String key;
    private final String value;

    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    /**
     * Creates key-value pair request.
     * @param key key.
     * @param value value.
     */
    public KeyValueRequest(String key, String value) {
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Accepts a audit event request handler passing this request to it.
     * @param handler audit event request handler.
     * @param context event context (ignored).
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(AuditEventHandler handler, EventContext context) throws RequestException {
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
     * @return key.
     */
    public String getKey() {
        return key;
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
        return new StringBuilder().append(strings[0]).append(key).append('\'').append(strings[1]).append(value).append('\'').append('}').toString();
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 9;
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
                    key = 76;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
