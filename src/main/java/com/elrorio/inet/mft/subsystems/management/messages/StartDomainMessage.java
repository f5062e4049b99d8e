package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Starts a domain.
 */
public class StartDomainMessage implements Message<StartDomainMessage.Handler> {

    private String domainName;

    /**
     * @param domainName the domain name
     */
    public StartDomainMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Empty, JavaBean, constructor.
     */
    public StartDomainMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * @return the domain name
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @param domainName the domain name
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    public String toString() {
        return toStringText + domainName + '\'' + '}';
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
        public void handle(StartDomainMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            buf[0] = (char) (buf[0] ^ 105);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 105 : 92 : 119 : 93 : 125) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 105 : 92 : 119 : 93 : 125) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 105 : 92 : 119 : 93 : 125) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
