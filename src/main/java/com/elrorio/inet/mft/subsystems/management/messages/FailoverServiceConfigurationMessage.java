/*
 * Carries a FailoverServiceConfiguration as a management message and hands it to a Handler. The
 * configuration arrives through the checking constructor or later through setConfiguration on an
 * instance made with the no-argument constructor. accept routes the message and a connection to
 * Handler.handle. toString prints a prefix computed once at class load, the configuration's string
 * form and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class FailoverServiceConfigurationMessage implements Message<FailoverServiceConfigurationMessage.Handler> {

    /**
     * Decoded once, when the class initializes, using this class's own five-value key.
     */
    private static final String prefix = decode(toCharBuffer(""));

    private FailoverServiceConfiguration configuration;

    public FailoverServiceConfigurationMessage(FailoverServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Leaves configuration null; a toString call before setConfiguration prints null in its place.
     */
    public FailoverServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the FailoverServiceConfigurationMessage overload of handle.
        handler.handle(this, connection);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(FailoverServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // Relies on the configuration's own toString for the middle part.
        return prefix + configuration + '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text gets 0x1d here and then 0x67 from decode at index 0.
            res[0] ^= ((char) 0x1d);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 12 gives 12 % 5 = 2, so mask 0x34.
            switch (i % 5) {
                case 0:
                    mask = 0x67;
                    break;
                case 1:
                    mask = 0x31;
                    break;
                case 2:
                    mask = 0x34;
                    break;
                case 3:
                    mask = 0x01;
                    break;
                default:
                    mask = 0x1d;
            }
            text[i] ^= mask;
        }
        // Interning returns the pooled instance for equal results.
        return new String(text).intern();
    }

    /**
     * accept passes the message and the connection it received straight to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(FailoverServiceConfigurationMessage message, ManagementConnection connection);
    }
}
