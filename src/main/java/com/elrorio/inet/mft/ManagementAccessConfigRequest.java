/*
 * Request that wraps one non-null management access configuration and passes itself to a
 * ManagementAccessConfigRequestHandler. accept calls the handler and returns true unless the
 * handler throws. onNotHandled throws RequestNotHandledException, so an unclaimed request fails.
 * toString builds its text from a prefix constant that is decoded once, during class
 * initialization.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ManagementAccessConfigRequest implements Request<ManagementAccessConfigRequestHandler> {

    private final ManagementAccessServiceConfiguration configuration;

    /**
     * The configuration is required; null is rejected before the field is set, so getConfiguration
     * never returns null.
     */
    public ManagementAccessConfigRequest(ManagementAccessServiceConfiguration configuration) {

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * The handler's result is not inspected; returning normally is enough for the request to count
     * as handled.
     */
    public boolean accept(ManagementAccessConfigRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        // The configuration is appended through its own toString, followed by a closing brace.
        return text + configuration + '}';
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        // Changes the passed array in place; each character index picks its key from idx % 5, so
        // positions 0, 5 and 10 all use the first case.
        for (int idx = 0, len = chars.length; len > idx; idx++) {
            switch (idx % 5) {
                case 0:
                    chars[idx] ^= 0x7b;
                    break;
                case 1:
                    chars[idx] ^= 0x31;
                    break;
                case 2:
                    chars[idx] ^= 0x27;
                    break;
                case 3:
                    chars[idx] ^= 0x7a;
                    break;
                default:
                    chars[idx] ^= 0x7F;
                    break;
            }
        }
        // The decoded text is interned so every use shares the pooled instance.
        return new String(chars).intern();
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    /**
     * Computed once when the class is initialized and reused by every toString call.
     */
    private static final String text = decode(toChars(""));
}
