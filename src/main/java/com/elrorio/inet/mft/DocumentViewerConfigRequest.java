/*
 * Request that collects a DocumentViewerConfiguration from an ExtraRequestHandler. It starts
 * empty, the handler's handle call can fill it through setConfiguration, and the caller then reads
 * it with getConfiguration. If no handler accepts it, onNotHandled throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DocumentViewerConfigRequest implements Request<ExtraRequestHandler> {
    /**
     * Stays null until setConfiguration is called. That setter never stores null.
     */
    private DocumentViewerConfiguration configuration;
    /**
     * Prefix that toString puts in front of the configuration.
     */
    private static final String strings = decode(prepare(""));

    public boolean accept(ExtraRequestHandler requestHandler, EventContext context) throws RequestException {
        // Returns true once handle returns normally; an exception from the handler propagates
        // instead.
        requestHandler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String toString() {
        // If no configuration has been set yet, string concatenation prints null here rather than
        // failing.
        return strings + configuration + '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its first char flipped with 0x42. Longer strings pass
        // unchanged.
        if (chars.length < 2) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: char 3 gives 3 % 5 = 3, so it is XORed with 38.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
