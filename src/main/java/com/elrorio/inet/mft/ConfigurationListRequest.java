package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

/**
 * A request that holds a list of configurations.
 */
public class ConfigurationListRequest implements Request<ConnectionEventHandler> {

    private final List<Configuration> configurations = CollectionTools.newLinkedList();

    private static final String label = decode(prepare(""));

    /**
     * Creates a configurations request.
     */
    public ConfigurationListRequest() {
    }

    /**
     * Accepts a connection configurations request handler passing this request.
     * @param handler connection configurations request handler.
     * @param context event context (ignored).
     * @return false.
     */
    public boolean accept(ConnectionEventHandler handler, EventContext context) {
        handler.handleConfigurationList(this, context);
        return false;
    }

    /**
     * Does nothing.
     * @throws com.elrorio.util.event.Request.RequestException for a problem is handling the request.
     */
    public void onNotHandled() throws RequestException {
    }

    /**
     * @return configurations.
     */
    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    /**
     * @param configuration configuration.
     */
    public void addConfiguration(Configuration configuration) {
    	Assert.notNull(configuration);
        configurations.add(configuration);
    }

    /**
     * Produces string representation of this object for debugging purposes.
     * @return debug string.
     */
    public String toString() {
        return label + configurations + '}';
    }

    /**
     * Converts an encoded string constant to characters, masking a single character.
     * @param s encoded string.
     * @return characters.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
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
                    key = 25;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
