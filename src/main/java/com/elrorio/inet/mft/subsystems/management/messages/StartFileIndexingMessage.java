package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

/**
 * Starts the file indexer.
 */
public class StartFileIndexingMessage implements Message<StartFileIndexingMessage.Handler> {

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return toStringText;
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
        public void handle(StartFileIndexingMessage message, ManagementConnection connection);
    }

    private static char[] toScrambledChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length < 2) {
            buf[0] = (char) (buf[0] ^ 36);
        }
        return buf;
    }

    private static String unscramble(char[] buf) {
        for (int i = 0, n = buf.length; i < n; i++) {
            buf[i] = (char) (buf[i] ^ ((char) ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 42 : 119 : 57 : 23) ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 42 : 119 : 57 : 23) ^ (buf[i] ^ ((i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 36 : 42 : 119 : 57 : 23) ^ buf[i]))))));
        }
        return new String(buf).intern();
    }
}
