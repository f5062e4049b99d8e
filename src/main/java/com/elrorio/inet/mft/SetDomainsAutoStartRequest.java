package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A request to get auto-start domains.
 */
public class SetDomainsAutoStartRequest implements Request<SetDomainsAutoStartRequestHandler> {

    /**
     * Never null, because the constructor rejects null and the field is final.
     */
    private final DomainsAutoStart autoStart;

    /**
     * Static, so it is set once when the class initializes, before any instance's toString can
     * read it.
     */
    private static final String label = decode(prepare(""));

    /**
     * Creates an auto-start domains request.
     * @param autoStart auto-start domains.
     */
    public SetDomainsAutoStartRequest(DomainsAutoStart autoStart) {
        Assert.notNull(autoStart);
        this.autoStart = autoStart;
    }

    /**
     * Accepts an auto-start domains request handler passing this request to it.
     * @param handler auto-start domains request handler.
     * @param context event context (ignored).
     * @return true.
     */
    public boolean accept(SetDomainsAutoStartRequestHandler handler, EventContext context) {
        // Always returns true once the handler returns, whatever the handler did with the request.
        handler.handleSetDomainsAutoStart(this, context);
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
     * @return auto-start domains.
     */
    public DomainsAutoStart getAutoStart() {
        return autoStart;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        // The label comes first and a closing brace is appended; autoStart is rendered by its own
        // toString.
        return label + autoStart + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        // toCharArray returns a new array, so the masking below never alters the source string.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character value gets this extra mask, and decode applies its index-0 key
            // on top of it.
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * Decodes the characters of a string constant with a repeating XOR key.
     * @param chars encoded characters.
     * @return decoded string.
     */
    private static String decode(char[] chars) {
        // Works in place on the given array. Position i uses the key for i % 5, so position 7
        // reuses the key of position 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so equal decoded constants share one instance.
        return new String(chars).intern();
    }
}
