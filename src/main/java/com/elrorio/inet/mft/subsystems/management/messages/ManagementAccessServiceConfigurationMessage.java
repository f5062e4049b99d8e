/*
 * Carries one ManagementAccessServiceConfiguration as a management message and delivers it to a
 * handler through accept, which calls the handler's overload for this exact type. The constructor
 * and the setter null-check the configuration, but it is null on an instance from the no-argument
 * constructor until setConfiguration is called. The object is held by reference and not copied.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ManagementAccessServiceConfigurationMessage
        implements Message<ManagementAccessServiceConfigurationMessage.Handler> {

    private ManagementAccessServiceConfiguration configuration;
    private static final String TEXT = decode(toChars(""));

    public ManagementAccessServiceConfigurationMessage(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagementAccessServiceConfigurationMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Runs the handler's handle overload with this message and the connection, and changes no
        // state here.
        handler.handle(this, connection);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // An unset configuration prints as "null" between the label and the closing brace.
        return TEXT + configuration + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // A string shorter than two characters has its first character XORed with 6, decode's
            // key for positions 4, 9, 14.
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes the obfuscated string constants.
    private static String decode(char[] chars) {
        // The keys cycle through 76, 16, 97, 107 and 6 by index modulo 5; index 10 wraps back to
        // 76.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends Message.HandlerBase {

        public void handle(ManagementAccessServiceConfigurationMessage message, ManagementConnection connection);

    }
}
