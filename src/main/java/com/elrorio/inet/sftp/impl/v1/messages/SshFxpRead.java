/*
 * Carries a request id, a handle byte array, an offset and a length, and formats all four for
 * logging. The full constructor checks the handle for null and checks both numbers against 0,
 * using messages from the strings table, before storing them. The shorter constructor only adds an
 * id from getId(context). accept dispatches to a Handler of this type.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpRead extends SshFxp {

    private final byte[] handle;
    private final long offset;
    /**
     * An int, so at most Integer.MAX_VALUE, while offset is a long.
     */
    private final int length;

    public SshFxpRead(ConnectionContext2 context, long id, byte[] handle, long offset, int length) {
        super(context, id);
        Assert.notNull(handle);
        this.handle = handle;
        Assert.greaterOrEqual(offset, 0L, strings[5]);
        this.offset = offset;
        // length is widened to long to compare with 0L. Its message comes from entry 6, just as
        // the offset check takes its message from entry 5.
        Assert.greaterOrEqual(length, 0L, strings[6]);
        this.length = length;
    }

    public SshFxpRead(ConnectionContext2 context, byte[] handle, long offset, int length) {
        this(context, getId(context), handle, offset, length);
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Formats the handle with the static HexFormat.formatData rather than a new HexFormat
        // instance. Entries 0, 3, 2 and 1 surround id, handle, offset and length.
        return strings[0] + id + strings[3] + HexFormat.formatData(handle) + strings[2] + offset + strings[1] + length;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String[] strings;

    public static interface Handler extends EventHandler {
        public void handle(SshFxpRead msg);
    }

    static {
        // Encoded message texts, decoded once at class initialization.
        strings = new String[] {
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
        };
    }

    private static char[] toChars(String string) {
        char[] codeChars = string.toCharArray();
        if (codeChars.length < 2) {
            codeChars[0] = (char) (codeChars[0] ^ 0x24);
        }
        return codeChars;
    }

    /**
     * The key by index mod 5 is 0x69, 0x7f, 0x50 or 0x3a for 0 to 3 and the default 0x24 for 4, so
     * index 6 uses 0x7f.
     */
    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x24;
            switch (m) {
                case 0:
                    d = 0x69;
                    break;
                case 1:
                    d = 0x7f;
                    break;
                case 2:
                    d = 0x50;
                    break;
                case 3:
                    d = 0x3a;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
