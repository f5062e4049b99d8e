package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A request for credentials.
 */
public class CredentialsRequest implements Request<CredentialsRequestHandler> {

    private final String username;
    private final char[] password;

    private static final String[] strings = {decode(prepare("")),
            decode(prepare(""))};

    /**
     * Creates a credentials request.
     * @param username username.
     * @param password password.
     */
    public CredentialsRequest(String username, char[] password) {
    	Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Accepts a credentials request handler passing this request to it.
     * @param handler credentials request handler.
     * @param context event context (ignored).
     * @return true
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(CredentialsRequestHandler handler, EventContext context) throws RequestException {
        handler.handleCredentials(this, context);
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
     * @return username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return password.
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return strings[1] + username + strings[0] + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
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
                    key = 122;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
