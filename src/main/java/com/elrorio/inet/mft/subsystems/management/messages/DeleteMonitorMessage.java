package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a Monitor
 */
public class DeleteMonitorMessage implements Message<DeleteMonitorMessage.Handler> {
    private String domainName;
    private String monitorName;

    /**
     * Constructs a new DeleteMonitorMessage
     *
     * @param domainName  name of domain used to lookup monitor to delete.
     * @param monitorName name of monitor to delete.
     */
    public DeleteMonitorMessage(String domainName, String monitorName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    /**
     * Constructs a new DeleteMonitorMessage.
     */
    public DeleteMonitorMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler, ManagementConnection cx) {
        handler.handle(this, cx);
    }

    /**
     * Returns the domain name used to lookup the Monitor.
     *
     * @return domain name used.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name used to lookup the Monitor.
     *
     * @param domainName to set.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the monitor to be deleted.
     *
     * @return monitor name.
     */
    public String getMonitorName() {
        return monitorName;
    }

    /**
     * Sets the name of the monitor to be deleted.
     *
     * @param monitorName to set.
     */
    public void setMonitorName(String monitorName) {
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[0]).append(domainName).append('\'').append(strings[1]).append(monitorName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x75;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x22;
                    break;
                case 1:
                    xorMask = 0x28;
                    break;
                case 2:
                    xorMask = 0x62;
                    break;
                case 3:
                    xorMask = 0x23;
                    break;
                default:
                    xorMask = 0x75;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by handlers for DeleteMonitorMessage
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteMonitorMessage.
         *
         * @param message    received DeleteMonitorMessage
         * @param connection to client
         */
        void handle(DeleteMonitorMessage message, ManagementConnection connection);
    }
}
