package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a dlp rule.
 */
public class DeleteDlpRuleMessage implements Message<DeleteDlpRuleMessage.Handler> {
    private String domainName;
    private String ruleName;

    /**
     * Constructs a new DeleteDlpRuleMessage.
     *
     * @param domainName name of domain used to lookup rule to delete.
     * @param ruleName   name of dlp rule to delete.
     */
    public DeleteDlpRuleMessage(String domainName, String ruleName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(ruleName);
        this.ruleName = ruleName;
    }

    /**
     * Constructs a new DeleteDlpRuleMessage.
     */
    public DeleteDlpRuleMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the domain name used to lookup the dlp rule.
     *
     * @return domain name used to lookup dlp rule.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name used to lookup the dlp rule.
     *
     * @param domainName to set.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the Dlp Rule to be deleted.
     *
     * @return rule name.
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * Sets the name of the Dlp Rule to be deleted.
     *
     * @param ruleName to set.
     */
    public void setRuleName(String ruleName) {
        Assert.notNull(ruleName);
        this.ruleName = ruleName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[0]).append(domainName).append('\'').append(strings[1]).append(ruleName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x4c;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x21;
                    break;
                case 1:
                    xorMask = 0x74;
                    break;
                case 2:
                    xorMask = 0x3a;
                    break;
                case 3:
                    xorMask = 0x2e;
                    break;
                default:
                    xorMask = 0x4c;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by handlers for DeleteDlpRuleMessage.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteDlpRuleMessage.
         *
         * @param message    message being handled.
         * @param connection to client.
         */
        void handle(DeleteDlpRuleMessage message, ManagementConnection connection);
    }
}
