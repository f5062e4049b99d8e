/*
 * Carries a ManagementAccessServiceConfiguration to a ResetRequestHandler. The configuration is
 * supplied after construction through setConfiguration. accept runs the handler and returns true,
 * and onNotHandled throws RequestNotHandledException. toString places one decoded label before the
 * configuration and ends with a brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ManagementAccessServiceConfigurationRequest implements Request<ResetRequestHandler> {

    /**
     * Null until setConfiguration is called, so getConfiguration returns null before then and
     * toString prints null.
     */
    private ManagementAccessServiceConfiguration configuration;

    /**
     * Decoded once at class load; toString is its only user.
     */
    private static final String label = decode(toChars(""));

    public boolean accept(ResetRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(final ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public String toString() {
        return label + configuration + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A one-char input gets an extra XOR with 0x3f here before decode.
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // decodes the encoded string constant
    private static String decode(char[] chars) {
        // The key follows the index modulo 5, so index 3 gets key 47 and index 8 gets 47 as well.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
