/*
 * Asks the receiving side to set a Configuration for a named domain. The message holds two values,
 * a domain name and a configuration, and each is checked on entry through the constructor or its
 * own setter. accept sends the message with its connection to the matching Handler.handle.
 * toString uses two static labels that are built once when the class is initialised.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Sets the configuration for a service in a domain.
 */
public class SetServiceConfigurationMessage implements Message<SetServiceConfigurationMessage.Handler> {

    /**
     * Both fields are null after the no-argument constructor until their setters are called; the
     * two setters are independent, so either can be set first.
     */
    private String domainName;
    private Configuration configuration;

    /**
     * Constructs a new SetServiceConfigurationMessage.
     *
     * @param domainName    the domain name
     * @param configuration the configuration
     */
    public SetServiceConfigurationMessage(String domainName, Configuration configuration) {
        // The domain name is checked and stored before the configuration is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Empty, JavaBean, constructor.
     */
    public SetServiceConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the domain name.
     *
     * @return the domain name
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name.
     *
     * @param domainName the domain name
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * @return the configuration
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * @param configuration the configuration
     */
    public void setConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // The output interleaves the two labels with the values: label 0, the domain name, a
        // closing single quote, label 1, the configuration, then a closing brace.
        return toStringLabels[0] + domainName + '\'' + toStringLabels[1] + configuration + '}';
    }

    /**
     * Static initialisers run in textual order, and each entry calls the static helpers
     * independently, each on its own fresh char array.
     */
    private static final String[] toStringLabels =
            {
                    unscramble(toScrambledChars("")),
                    unscramble(toScrambledChars("")),
            };

    /**
     * When the array is shorter than two, its first slot is XORed with 6; longer strings are
     * converted without change.
     */
    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            buf[0] = (char) (buf[0] ^ 6);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            // Cycles through five keys by index: 40, 46, 15, 67, 6. For example, index 4 uses 6
            // and index 5 wraps back to 40. The nested XORs cancel to one XOR with that key.
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 6 : 67 : 15 : 46 : 40) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 6 : 67 : 15 : 46 : 40) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 6 : 67 : 15 : 46 : 40) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }

    public static interface Handler extends HandlerBase {

        public void handle(SetServiceConfigurationMessage message, ManagementConnection connection);
    }
}
