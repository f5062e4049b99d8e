package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

/**
 * Sets searching service configuration.
 */
public class SetSearchingServiceConfigurationMessage implements Message<SetSearchingServiceConfigurationMessage.Handler> {

    /**
     * Null when the no-argument constructor is used, until setConfiguration supplies a value.
     */
    private SearchingServiceConfiguration configuration;

    /**
     * @param configuration the configuration
     */
    public SetSearchingServiceConfigurationMessage(SearchingServiceConfiguration configuration) {
        // The check runs before the field is assigned, so the field is only written once the check
        // has returned.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Empty, JavaBean, constructor.
     */
    public SetSearchingServiceConfigurationMessage() {
    }

    /**
     * The call resolves at compile time to the handle overload for this exact class. Handlers
     * therefore receive the typed message and can read getConfiguration without casting.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * @return the configuration
     */
    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration
     */
    public void setConfiguration(SearchingServiceConfiguration configuration) {
        // The setter checks the argument in the same way as the constructor, so a message built
        // with the no-argument constructor and then configured only through this setter ends up in
        // the same state as one built with the constructor.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // The label prefix is shared by all instances; only the configuration part differs between
        // messages.
        return toStringText + configuration + '}';
    }

    private static final String toStringText = unscramble(toScrambledChars(""));

    /**
     * Implemented by classes that want to handle messages
     * of this type.
     */
    public static interface Handler extends HandlerBase {

        /**
         * Handle a message of this type.
         *
         * @param message    the message
         * @param connection the connection the message was received on
         */
        public void handle(SetSearchingServiceConfigurationMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            // String.toCharArray returns a fresh array, so XORing its first slot here does not
            // touch the literal.
            buf[0] = (char) (buf[0] ^ 12);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // Each character is XORed with the key chosen by i % 5: 6, 76, 113, 27 or 12 for
            // remainders 0 to 4. For example, index 2 uses 113. The three inner terms cancel to
            // that key.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 12 : 27 : 113 : 76 : 6) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 12 : 27 : 113 : 76 : 6) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 12 : 27 : 113 : 76 : 6) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
