/*
 * Packages a ServerManagementServiceConfiguration as a management message. The receiver calls
 * accept, which routes the message and its connection to the Handler.handle overload for this
 * class. The single configuration field is filled by the checking constructor or by the checking
 * setter. The label used by toString is static and computed once for the class.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Its Handler is a nested interface, so each message class defines its own handle signature and
 * accept needs no casting.
 */
public class SetManagementServiceConfigurationMessage implements Message<SetManagementServiceConfigurationMessage.Handler> {

    private ServerManagementServiceConfiguration configuration;

    public SetManagementServiceConfigurationMessage(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * configuration remains null here, and toString would then render it as null.
     */
    public SetManagementServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public ServerManagementServiceConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ServerManagementServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // Concatenation turns the configuration into text through its own toString, and the
        // closing brace is appended as a char.
        return toStringText + configuration + '}';
    }

    private static final String toStringText = unscramble(toScrambledChars(""));

    public static interface Handler extends HandlerBase {

        public void handle(SetManagementServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            // The mask is applied only when the array has fewer than two elements; any longer
            // string is returned unchanged.
            buf[0] = (char) (buf[0] ^ 90);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // The key for each index comes from a five-value cycle: index 0 uses 68, index 1 uses
            // 58 and index 6 uses 58 again. The nested form reduces to a single XOR with that key.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 90 : 2 : 73 : 58 : 68) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 90 : 2 : 73 : 58 : 68) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 90 : 2 : 73 : 58 : 68) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
