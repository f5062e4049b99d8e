/*
 * Carries a FailoverSyncState value as a management message and hands it to a Handler. The state
 * is set once through the checking constructor, or on an empty instance through setState, which
 * applies the same null check. accept routes the message and a connection to Handler.handle.
 * toString prints a prefix decoded once at class load, the state and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.FailoverSyncState;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class FailoverSyncStateMessage implements Message<FailoverSyncStateMessage.Handler> {

    /**
     * Initialized once, at class load, through toCharBuffer and decode.
     */
    static private final String prefix = decode(toCharBuffer(""));

    private FailoverSyncState state;

    public FailoverSyncStateMessage(FailoverSyncState state) {
        Assert.notNull(state);
        this.state = state;
    }

    /**
     * Leaves state null until setState is called.
     */
    public FailoverSyncStateMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        // The message passes itself to the FailoverSyncStateMessage overload of handle.
        handler.handle(this, connection);
    }

    public FailoverSyncState getState() {
        return state;
    }

    public void setState(FailoverSyncState value) {
        Assert.notNull(value);
        state = value;
    }

    @Override
    public String toString() {
        // Uses the state's own string form; an unset state prints as null.
        return prefix + state + '}';
    }

    static private char[] toCharBuffer(String text) {
        char[] res = text.toCharArray();
        if (res.length < 2) {
            // A one-char text is XORed with 0x64 here and with 0x09 in decode.
            res[0] ^= ((char) 0x64);
        }
        return res;
    }

    // XOR-decodes the text with a repeating five-value key
    static private String decode(char[] text) {
        final int l = text.length;
        for (int i = 0; i < l; ++i) {
            int mask;
            // Worked case: index 5 wraps to 0, so mask 0x09 again.
            switch (i % 5) {
                case 0:
                    mask = 0x09;
                    break;
                case 1:
                    mask = 0x0c;
                    break;
                case 2:
                    mask = 0x08;
                    break;
                case 3:
                    mask = 0x4b;
                    break;
                default:
                    mask = 0x64;
            }
            text[i] ^= mask;
        }
        // Equal decoded results come back as the same pooled String.
        return new String(text).intern();
    }

    /**
     * accept passes the message and the connection to this method.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(FailoverSyncStateMessage message, ManagementConnection connection);
    }
}
