/*
 * Delivers a ManagementAccessServiceConfiguration to the handler registered for this message type.
 * The object holds one configuration, set either by the checked constructor or by the checked
 * setter after the no-argument constructor. accept hands the message and its connection straight
 * to Handler.handle. toString joins a class-level label with the configuration.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * The type argument ties this message to its own nested Handler, so accept only compiles against a
 * handler of that interface.
 */
public class SetManagementAccessServiceConfigurationMessage implements Message<SetManagementAccessServiceConfigurationMessage.Handler> {

    private ManagementAccessServiceConfiguration configuration;

    public SetManagementAccessServiceConfigurationMessage(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Leaves configuration null until setConfiguration runs; the null check applies only on the
     * other two paths.
     */
    public SetManagementAccessServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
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
        return toStringText + configuration + '}';
    }

    private static final String toStringText = unscramble(toScrambledChars(""));

    public static interface Handler extends HandlerBase {

        public void handle(SetManagementAccessServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            // When the array is shorter than two, its first element is XORed with a fixed mask;
            // longer strings come back as a plain char array.
            buf[0] = (char) (buf[0] ^ 118);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // The key repeats every five characters: index 3 selects 60 and index 8 selects 60
            // again. After the XOR pass the array becomes an interned String, so equal results
            // share one instance.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 118 : 60 : 6 : 18 : 75) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 118 : 60 : 6 : 18 : 75) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 118 : 60 : 6 : 18 : 75) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
