package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Generic class request.
 */
public class ClassRequest implements Request<ActionEventHandler> {

    private final Class type;

    private static final String label = decode(prepare(""));

    /**
     * Creates a class request for given class.
     * @param type class.
     */
    public ClassRequest(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    /**
     * Passes this class request to the given handler.
     * @param handler class request handler.
     * @param context event context (ignored).
     * @return false.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(ActionEventHandler handler, EventContext context) throws RequestException {
        handler.handleClassRequest(this, context);
        return false;
    }

    /**
     * Does nothing.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
    }

    /**
     * @return class.
     */
    public Class getType() {
        return type;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return label + type + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5f;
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
                    key = 18;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
