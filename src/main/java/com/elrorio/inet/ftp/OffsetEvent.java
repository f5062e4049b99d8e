/*
 * Immutable FtpCommand that holds one non-negative int offset. Its name and parameter prefix come
 * from a static table built at class load. Dispatch passes the event to an OffsetEventListener's
 * setBufferSize.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class OffsetEvent extends FtpCommand {

    private final int offset;
    /**
     * Index 0 prefixes the parameters, index 1 starts the assertion message, and index 2 is the
     * name.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public OffsetEvent(ConnectionContext2 dispatcher, int offset) {
        super(dispatcher);
        // Negative offsets are rejected; for -3 the message is strings[1] followed by "-3".
        Assert.greaterOrEqual(offset, 0L, strings[1] + offset);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return strings[0] + offset;
    }

    /**
     * The handler must be an OffsetEventListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((OffsetEventListener) handler).setBufferSize(this);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 42;
        }
        return chars;
    }

    /**
     * The key is chosen by index mod 5, so index 4 uses 42 and index 6 uses 78.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 20;
                    break;
                case 1:
                    chars[i] ^= 78;
                    break;
                case 2:
                    chars[i] ^= 70;
                    break;
                case 3:
                    chars[i] ^= 118;
                    break;
                default:
                    chars[i] ^= 42;
            }
        }
        return new String(chars).intern();
    }

}
