package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a Contact.
 */
public class DeleteContactMessage implements Message<DeleteContactMessage.Handler> {
    private String domainName;
    private Contact contact;

    /**
     * Constructs a new DeleteContactMessage.
     *
     * @param domainName  name of domain used to find contact.
     * @param contact     to be deleted.
     */
    public DeleteContactMessage(String domainName, Contact contact) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(contact);
        this.contact = contact;
    }

    /**
     * Constructs a new DeleteContactMessage.
     */
    public DeleteContactMessage() {
    }

    /**
     * Returns the domain name used to find the contact.
     *
     * @return domain name.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name to be used to find the contact.
     *
     * @param domainName to set
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the contact.
     *
     * @return contact to be deleted.
     */
    public Contact getContact() {
        return contact;
    }

    /**
     * Sets the contact.
     *
     * @param contact to be deleted.
     */
    public void setContact(Contact contact) {
        Assert.notNull(contact);
        this.contact = contact;
    }

    /**
     * {@inheritDoc}
     */
    public void accept(DeleteContactMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[1]).append(domainName).append('\'').append(strings[0]).append(contact).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x32;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x5a;
                    break;
                case 1:
                    xorMask = 0x32;
                    break;
                case 2:
                    xorMask = 0x2a;
                    break;
                case 3:
                    xorMask = 0x40;
                    break;
                default:
                    xorMask = 0x32;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by Handlers of DeleteContactMessage
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteContactMessage.
         *
         * @param m received DeleteContactMessage
         * @param cx to client
         */
        void handle(DeleteContactMessage m, ManagementConnection cx);
    }
}
