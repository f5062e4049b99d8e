/*
 * Carries one request of this kind: a handle byte array, a non-negative offset and a data byte
 * array under a request id. The constructor checks each argument in turn, then stores the arrays
 * without copying, so their contents stay shared with the caller. getParametersString shows the
 * handle in hex, the offset, the full data length and a hex dump of only the data range that
 * adjustSize allows. accept casts its handler to the nested Handler and calls its handle overload.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpWrite extends SshFxp {

    /**
     * The handle array is stored as given, with no copy, and is shown in full hex by
     * getParametersString.
     */
    private final byte[] handle;
    /**
     * Never negative once construction succeeds; zero is allowed.
     */
    private final long offset;
    private final byte[] data;

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Each check runs before its field is set, in the order handle, offset, data, so the first bad
     * argument stops construction.
     */
    public SshFxpWrite(ConnectionContext2 context, long id, byte[] handle, long offset, byte[] data) {
        super(context, id);
        Assert.notNull(handle);
        this.handle = handle;
        // Offset 0 passes and -1 fails; strings[0] is the message handed to the assertion.
        Assert.greaterOrEqual(offset, 0L, strings[0]);
        this.offset = offset;
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Takes the id from getId(context); the other arguments pass straight to the checking
     * constructor.
     */
    public SshFxpWrite(ConnectionContext2 context, byte[] handle, long offset, byte[] data) {
        this(context, getId(context), handle, offset, data);
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[7];
    }

    @Override
    public String getParametersString() {
        // Reports data.length in full, but the hex dump covers only the first
        // adjustSize(data.length) bytes starting at index 0, so a long buffer can print a shorter
        // dump than its reported length.
        return strings[6] + id
         + strings[2] + HexFormat.formatData(handle)
         + strings[5] + offset
         + strings[1] + data.length
         + strings[4] + HexFormat.formatData(data, 0, adjustSize(data.length))
         + strings[3];
    }

    /**
     * Throws ClassCastException if the handler does not implement SshFxpWrite.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // String constants are stored XOR-masked and restored on class load
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Each char's key is picked by i % 5, so i = 10 uses case 0; the XORed chars become a new
        // interned String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        public abstract void handle(SshFxpWrite message);
    }
}
