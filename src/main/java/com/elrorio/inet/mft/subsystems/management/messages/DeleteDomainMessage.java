package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a domain
 */
public class DeleteDomainMessage implements Message<DeleteDomainMessage.Handler> {
    private String domainName;

    /**
     * Constructs a new DeleteDomainMessage
     *
     * @param domainName name of domain to be deleted.
     */
    public DeleteDomainMessage(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Constructs a new DeleteDomainMessage
     */
    public DeleteDomainMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(DeleteDomainMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Gets the domain name.
     *
     * @return domain name
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name.
     *
     * @param domainName to set
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(name).append(domainName).append('\'').append('}').toString();
    }

    private static final String name = unscramble(toScrambledChars(""));

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x64;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x1c;
                    break;
                case 1:
                    xorMask = 0x5b;
                    break;
                case 2:
                    xorMask = 0xf;
                    break;
                case 3:
                    xorMask = 0x29;
                    break;
                default:
                    xorMask = 0x64;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by handlers of DeleteDomainMessages.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteDomainMessage.
         *
         * @param message    message being handled.
         * @param connection to client.
         */
        void handle(DeleteDomainMessage message, ManagementConnection connection);
    }
}
