package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to delete a drop zone.
 */
public class DeleteDropZoneMessage implements Message<DeleteDropZoneMessage.Handler> {
    private String domainName;
    private String dropZoneName;

    /**
     * Constructs a new DeleteDropZoneMessage.
     *
     * @param domainName   name of domain used to find drop zone.
     * @param dropZoneName name of drop zone to be deleted.
     */
    public DeleteDropZoneMessage(String domainName, String dropZoneName) {
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    /**
     * Constructs a new DeleteDropZoneMessage.
     */
    public DeleteDropZoneMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the name of the domain used to lookup the drop zone.
     *
     * @return domain name.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the name of the domain used to lookup the drop zone.
     *
     * @param domainName to set.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    /**
     * Returns the name of the drop zone to be deleted.
     *
     * @return drop zone name.
     */
    public String getDropZoneName() {
        return dropZoneName;
    }

    /**
     * Sets the name of the drop zone to be deleted.
     *
     * @param dropZoneName to set
     */
    public void setDropZoneName(String dropZoneName) {
        Assert.notNull(dropZoneName);
        this.dropZoneName = dropZoneName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return new StringBuilder().append(strings[1]).append(domainName).append('\'').append(strings[0]).append(dropZoneName).append('\'').append('}').toString();
    }

    private static final String[] strings = new String[]{
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();

        if (result.length < 2) {
            result[0] ^= 0x6c;
        }

        return result;
    }

    private static String unscramble(char[] input) {
        char[] result = input;

        for (int i = 0, length = result.length; i < length; i++) {
            final int xorMask;

            switch (i % 5) {
                case 0:
                    xorMask = 0x4e;
                    break;
                case 1:
                    xorMask = 0x58;
                    break;
                case 2:
                    xorMask = 0x5a;
                    break;
                case 3:
                    xorMask = 0x6d;
                    break;
                default:
                    xorMask = 0x6c;
                    break;
            }

            result[i] = (char) (xorMask ^ result[i]);
        }

        return new String(result).intern();
    }

    /**
     * Interface to be implemented by Handlers of DeleteDropZoneMessage
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteDropZoneMessage.
         *
         * @param m  message to be handled
         * @param cx to client
         */
        void handle(DeleteDropZoneMessage m, ManagementConnection cx);
    }
}
