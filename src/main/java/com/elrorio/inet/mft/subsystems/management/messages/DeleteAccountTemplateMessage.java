package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete an account template.
 */
public class DeleteAccountTemplateMessage implements Message<DeleteAccountTemplateMessage.Handler> {
    private String domainName;
    private String templateName;

    /**
     * Constructs a new DeleteAccountTemplateMessage
     *
     * @param domainName   name of domain used to lookup account template.
     * @param templateName name of account template to be deleted.
     */
    public DeleteAccountTemplateMessage(String domainName, String templateName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    /**
     * Constructs a new DeleteAccountTemplateMessage
     */
    public DeleteAccountTemplateMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(DeleteAccountTemplateMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name used to lookup the account template.
     *
     * @param domainName to set
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the account template to be deleted.
     *
     * @return account template name.
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * Sets the name of the account template to be deleted.
     *
     * @param templateName to set
     */
    public void setTemplateName(String templateName) {
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[0]).append(domainName).append('\'').append(strings[1]).append(templateName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x77;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x56;
                    break;
                case 1:
                    xorMask = 0x66;
                    break;
                case 2:
                    xorMask = 0x17;
                    break;
                case 3:
                    xorMask = 0x3d;
                    break;
                default:
                    xorMask = 0x77;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by handlers for DeleteAccountTemplateMessage.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteAccountTemplateMessage.
         *
         * @param message    received DeleteAccountTemplateMessage
         * @param connection to client
         */
        void handle(DeleteAccountTemplateMessage message, ManagementConnection connection);
    }
}
