package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Message used to request that a directory be deleted.
 */
public class DeleteDirMessage implements Message<DeleteDirMessage.Handler> {
    private String path;
    private boolean recursive;

    /**
     * Constructs a new DeleteDirMessage.
     *
     * @param path      path of directory to be deleted.
     * @param recursive indicates if a recursive delete should be performed.
     */
    public DeleteDirMessage(String path, boolean recursive) {
        Assert.notNull(path);
        this.path = path;

        this.recursive = recursive;
    }

    /**
     * Constructs a new DeleteDirMessage.
     */
    public DeleteDirMessage() {
    }

    /**
     * {@inheritDoc}
     */
    public void accept(DeleteDirMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the path of the directory to be deleted.
     *
     * @return directory path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path of the directory to be deleted.
     *
     * @param path to set.
     */
    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Returns value indicating if this message is for a recursive delete.
     *
     * @return true if delete is to be recursive, false if not.
     */
    public boolean getRecursive() {
        return recursive;
    }

    /**
     * Sets value indicating if this message is for a recursive delete.
     *
     * @param recursive to set
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return strings[1] + path + '\'' + strings[0] + recursive + '}';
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
                    xorMask = 0x4a;
                    break;
                case 1:
                    xorMask = 0x10;
                    break;
                case 2:
                    xorMask = 0x77;
                    break;
                case 3:
                    xorMask = 0x4a;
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
     * Interface to be implemented by Handlers of DeleteDirMessage.
     */
    public interface Handler extends Message.HandlerBase {
        /**
         * Handles a DeleteDirMessage.
         *
         * @param message received DeleteDirMessage.
         * @param cx to client
         */
        void handle(DeleteDirMessage message, ManagementConnection cx);
    }
}
