package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A request to set session flags.
 */
public class FlagsRequest implements Request<SessionEventHandler> {

    private Integer retries;
    private boolean enabled;
    private boolean secure;
    private boolean active;
    private boolean verbose;

    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    /**
     * Creates a flags request.
     */
    public FlagsRequest() {
    }

    /**
     * Accepts a session request handler passing this request to it.
     * @param handler session request handler.
     * @param context event context (ignored).
     * @return true.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public boolean accept(SessionEventHandler handler, EventContext context) throws RequestException {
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
     * @return retries value.
     */
    public Integer getRetries() {
        return retries;
    }

    /**
     * @param retries retries value.
     */
    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    /**
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled true if enabled, false otherwise.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return true if secure, false otherwise.
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * @param secure true if secure, false otherwise.
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * @return true if active, false otherwise.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active true if active, false otherwise.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return true if verbose, false otherwise.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * @param verbose true if verbose, false otherwise.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return strings[3] + retries + strings[0] + enabled + strings[1] + secure + strings[4] + active + strings[2] + verbose + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 7;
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
                    key = 23;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
