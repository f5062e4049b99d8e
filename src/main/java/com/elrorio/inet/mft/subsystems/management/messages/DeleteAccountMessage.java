package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete an account.
 */
public class DeleteAccountMessage implements Message<DeleteAccountMessage.Handler> {
    private String domainName;
    private String accountName;

    /**
     * Constructs a new DeleteAccountMessage
     *
     * @param domainName  name of domain used to lookup account.
     * @param accountName name of account to be deleted.
     */
    public DeleteAccountMessage(String domainName, String accountName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    /**
     * Constructs a new DeleteAccountMessage
     */
    public DeleteAccountMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the domain name used to lookup the Account.
     *
     * @return domain name.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name used to lookup the account.
     *
     * @param domainName to set
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the account to be deleted.
     *
     * @return account name.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Sets the name of the account to be deleted.
     *
     * @param accountName to set
     */
    public void setAccountName(String accountName) {
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[1]).append(domainName).append('\'').append(strings[0]).append(accountName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x42;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x29;
                    break;
                case 1:
                    xorMask = 0x44;
                    break;
                case 2:
                    xorMask = 0x16;
                    break;
                case 3:
                    xorMask = 0x26;
                    break;
                default:
                    xorMask = 0x42;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by handlers for DeleteAccountMessage.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteAccountMessage.
         *
         * @param message    received DeleteAccountMessage
         * @param connection to client
         */
        void handle(DeleteAccountMessage message, ManagementConnection connection);
    }
}
