/*
 * Carries a request id and a path held as bytes, and offers the path back both raw and as a
 * String. The String constructor encodes the path with StringTools.encode and getPathString
 * reverses it with StringTools.decode. Both are given strings entry 1, so the round trip uses one
 * setting. The message formats itself for logging and dispatches to its Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpLstat extends SshFxp {

    private final byte[] path;

    public SshFxpLstat(ConnectionContext2 context, long id, byte[] path) {
        super(context, id);
        Assert.notNull(path);
        this.path = path;
    }

    public SshFxpLstat(ConnectionContext2 context, String path) {
        // Static initialization has already filled strings before any constructor runs, which is
        // why entry 1 can be read while building the arguments to this(...).
        this(context, getId(context), StringTools.encode(path, strings[1]));
    }

    public byte[] getPath() {
        return path;
    }

    /**
     * Decodes afresh on every call; the result is not cached.
     */
    public String getPathString() {
        return StringTools.decode(path, strings[1]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Used for the log text, so each call pays for one decode of the path.
        return (strings[2] + id + strings[3])
                + getPathString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String[] strings;

    public static interface Handler extends EventHandler {
        public void handle(SshFxpLstat msg);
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
            codeChars[0] = (char) (codeChars[0] ^ 0x42);
        }
        return codeChars;
    }

    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x42;
            switch (m) {
                case 0:
                    d = 0x55;
                    break;
                case 1:
                    d = 0x10;
                    break;
                case 2:
                    d = 0x53;
                    break;
                case 3:
                    d = 0x56;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
