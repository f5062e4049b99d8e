/*
 * Request that collects a SearchingServiceConfiguration from a ServerRequestHandlerExt. It starts
 * empty, handleServerExt can fill it through setConfiguration, and the caller then reads it with
 * getConfiguration. An unhandled request throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class SearchingConfigRequest implements Request<ServerRequestHandlerExt> {
    /**
     * Null until it is set. setConfiguration rejects null, so once a value is set it stays
     * non-null.
     */
    private SearchingServiceConfiguration configuration;
    /**
     * Prefix that toString puts in front of the configuration.
     */
    private static final String strings = decode(prepare(""));

    public boolean accept(ServerRequestHandlerExt requestHandler, EventContext context) throws RequestException {
        // Returns true after handleServerExt returns normally.
        requestHandler.handleServerExt(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String toString() {
        // Prints null for the configuration if none has been set yet.
        return strings + configuration + '}';
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input has its first char flipped with 0x1d. Longer strings pass
            // unchanged.
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // XOR-decodes an encoded string constant with a five-byte key
    private static String decode(char[] chars) {
        // Example: index 2 gives 2 % 5 = 2, so it is XORed with 110.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 27;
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
