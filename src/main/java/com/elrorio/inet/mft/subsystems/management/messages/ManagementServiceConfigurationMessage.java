/*
 * Carries one server management service configuration and routes it to a typed handler: accept
 * passes this message and the management connection straight to Handler.handle, so the receiver
 * gets this message type without casting. The configuration is set either by the one-argument
 * constructor or by setConfiguration, and both reject null. The no-argument constructor leaves it
 * null until the setter runs. toString joins a label computed once at class load with the
 * configuration and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ManagementServiceConfigurationMessage implements Message<ManagementServiceConfigurationMessage.Handler> {

    /**
     * Null only after the no-argument constructor and before setConfiguration is called.
     */
    private ServerManagementServiceConfiguration configuration;

    public ManagementServiceConfigurationMessage(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagementServiceConfigurationMessage() {
    }

    public void accept(ManagementServiceConfigurationMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public ServerManagementServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String toString() {
        return prefix + configuration + '}';
    }
    
    private static final String prefix;
    
    public static interface Handler extends Message.HandlerBase  {
        public void handle(ManagementServiceConfigurationMessage message, ManagementConnection connection);
    };

    static {
        // Runs once when the class loads, so every toString call reuses the same interned label.
        prefix = decodeString(toXorChars(""));
    }

    // Strings shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
             chars[0] ^= 89;
        };
        return chars;
    }

    // XORs each character with a key chosen by its position modulo five.
    private static String decodeString(char[] encoded) {
        int maxlen = encoded.length;
        char[] decoded = encoded;
        int keylen = 5;
        for (int counter = 0; maxlen > counter; counter++) {
            int keychar;
            switch (counter % keylen) {
                case 0:  keychar = 110; break;
                case 1:  keychar = 11; break;
                case 2:  keychar = 41; break;
                case 3:  keychar = 65; break;
                default: keychar = 89; break;
            }
            decoded[counter] = (char)(decoded[counter] ^ keychar);
        };
        return new String(decoded).intern();
    }

}
