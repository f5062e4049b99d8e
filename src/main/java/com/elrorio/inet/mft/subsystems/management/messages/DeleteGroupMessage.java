package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a Group.
 */
public class DeleteGroupMessage implements Message<DeleteGroupMessage.Handler> {
    private String domainName;
    private String groupName;

    /**
     * Constructs a new DeleteGroupMessage.
     *
     * @param domainName name of domain used to find group.
     * @param groupName  name of group to be deleted.
     */
    public DeleteGroupMessage(String domainName, String groupName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    /**
     * Constructs a new DeleteGroupMessage.
     */
    public DeleteGroupMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the domain name used to find the group.
     *
     * @return domain name.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the domain name to be used to find the group.
     *
     * @param domainName to set.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the group to be deleted.
     *
     * @return group name.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Sets the name of the group to be deleted.
     *
     * @param groupName to set.
     */
    public void setGroupName(String groupName) {
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[1]).append(domainName).append('\'').append(strings[0]).append(groupName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x52;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x03;
                    break;
                case 1:
                    xorMask = 0x16;
                    break;
                case 2:
                    xorMask = 0x5e;
                    break;
                case 3:
                    xorMask = 0x72;
                    break;
                default:
                    xorMask = 0x52;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by Handlers of DeleteGroupMessage.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteGroupMessage.
         *
         * @param m      message to be handled
         * @param cx     to client
         */
        void handle(DeleteGroupMessage m, ManagementConnection cx);
    }
}
