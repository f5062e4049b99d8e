package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Implementation of SSH_FXP_READDIR packet.
 * <p>
 * The following fields are defined:
 * <pre>
 * <b>string</b> handle
 * </pre>
 *
 * @see SshFxp
 */
public class SshFxpReaddir extends SshFxp {

    /**
     * The handle.
     */
    private final byte[] handle;

    /**
     * Creates a new <b>SshFxpReaddir</b>.
     *
     * @param context The connection context.
     * @param id      The request id.
     * @param handle  The handle.
     */
    public SshFxpReaddir(ConnectionContext2 context, long id, byte[] handle) {
        super(context, id);
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Creates a new <b>SshFxpReaddir</b>.
     *
     * @param context The connection context.
     * @param handle  The handle.
     */
    public SshFxpReaddir(ConnectionContext2 context, byte[] handle) {
        this(context, getId(context), handle);
    }

    /**
     * Gets the handle.
     *
     * @return The handle.
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Gets the name of this packet.
     *
     * @return The name.
     */
    @Override
    public String getName() {
        return strings[2];
    }

    /**
     * Gets the parameter string.
     *
     * @return The parameter string.
     */
    @Override
    public String getParametersString() {
        return (strings[0] + id
                + strings[1])
                + HexFormat.formatData(handle);
    }

    /**
     * Dispatches this packet to a handler.
     *
     * @param handler The handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * The event handler.
     */
    public static interface Handler extends EventHandler {
        public void handle(SshFxpReaddir event);
    }

    private static final String[] strings;

    static {
        // Encoded message texts, decoded once at class initialization.
        strings = new String[] {
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")),
        };
    }

    private static char[] toChars(String string) {
        char[] codeChars = string.toCharArray();
        if (codeChars.length < 2) {
            codeChars[0] = (char) (codeChars[0] ^ 0x5f);
        }
        return codeChars;
    }

    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x5f;
            switch (m) {
                case 0:
                    d = 0x6f;
                    break;
                case 1:
                    d = 0x18;
                    break;
                case 2:
                    d = 0x60;
                    break;
                case 3:
                    d = 0xb;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
