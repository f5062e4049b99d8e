/*
 * Holds a request id, an opaque handle byte array and an Attrs value, exposes them through
 * getters, renders them as text for logging and dispatches itself to a matching Handler. Both
 * fields are required and fixed once constructed. The shorter constructor only adds an id drawn
 * from getId(context) and then delegates to the full one.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SshFxpFsetstat extends SshFxp {

    /**
     * The array is stored and returned without a copy, so later changes a caller makes to it show
     * up in this message.
     */
    private final byte[] handle;
    private final Attrs attrs;

    public SshFxpFsetstat(ConnectionContext2 context, long id, byte[] handle, Attrs attrs) {
        super(context, id);
        Assert.notNull(handle);
        this.handle = handle;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public SshFxpFsetstat(ConnectionContext2 context, byte[] handle, Attrs attrs) {
        this(context, getId(context), handle, attrs);
    }

    public byte[] getHandle() {
        return handle;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The text runs as entry 2, the id, entry 3, the handle in hex from a new HexFormat, entry
        // 1, then attrs through its toString.
        return (strings[2] + id + strings[3])
          + new HexFormat().format(handle)
          + strings[1]
          + attrs + "";
    }

    /**
     * A handler that does not implement this class's Handler fails here with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String[] strings;

    public static interface Handler extends EventHandler {
        public void handle(SshFxpFsetstat msg);
    }

    static {
        // Encoded message texts, decoded once at class initialization.
        strings = new String[] {
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
        };
    }

    private static char[] toChars(String string) {
        char[] codeChars = string.toCharArray();
        if (codeChars.length < 2) {
            codeChars[0] = (char) (codeChars[0] ^ 0x1d);
        }
        return codeChars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5: index 7 gives 2 and key 0x4b,
     * while index 4 keeps the default 0x1d. The result is interned.
     */
    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x1d;
            switch (m) {
                case 0:
                    d = 0x61;
                    break;
                case 1:
                    d = 0x76;
                    break;
                case 2:
                    d = 0x4b;
                    break;
                case 3:
                    d = 0x5f;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
