/*
 * Carries one JmxServiceConfiguration as a management message and dispatches it to a matching
 * handler via accept. The constructor and the setter both reject null through Assert.notNull, but
 * the no-argument constructor leaves the field null, so getConfiguration returns null until
 * setConfiguration is called. toString relies on the configuration's own toString.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class JmxServiceConfigurationMessage implements Message<JmxServiceConfigurationMessage.Handler> {

    private JmxServiceConfiguration configuration;
    private static final String TEXT = decode(toChars(""));

    public JmxServiceConfigurationMessage(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public JmxServiceConfigurationMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch: the handler's overload for this message type runs with this instance
        // and the connection.
        handler.handle(this, connection);
    }

    public JmxServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // String concatenation prints "null" for an unset configuration, so toString still works
        // on an empty instance.
        return TEXT + configuration + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5; index 5 wraps
        // back to key 122, and index 8 uses key 127.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(JmxServiceConfigurationMessage message, ManagementConnection connection);

    }
}
