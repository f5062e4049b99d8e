/*
 * Carries a request id, a filename held as bytes, an int of open flags and an Attrs value, and
 * answers flag questions through boolean helpers. The String constructor encodes the filename with
 * StringTools.encode using strings entry 4, and getFilenameString passes the same entry to
 * StringTools.decode. The six flag constants are distinct single bits and can be ORed together
 * into pflags. The message prints itself for logging and dispatches to its Handler.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpOpen extends SshFxp {

    public static final int READ = 0x00000001;
    public static final int WRITE = 0x00000002;
    public static final int APPEND = 0x00000004;
    public static final int CREAT = 0x00000008;
    public static final int TRUNC = 0x00000010;
    public static final int EXCL = 0x00000020;

    private final byte[] filename;
    /**
     * Not validated: any int is accepted, including bits outside the six constants, which the
     * helpers ignore.
     */
    private final int pflags;
    private final Attrs attrs;

    public SshFxpOpen(ConnectionContext2 context, long id, byte[] filename, int pflags, Attrs attrs) {
        super(context, id);
        Assert.notNull(filename);
        this.filename = filename;
        this.pflags = pflags;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public SshFxpOpen(ConnectionContext2 context, String filename, int pflags, Attrs attrs) {
        this(context, getId(context), StringTools.encode(filename, strings[4]), pflags, attrs);
    }

    public byte[] getFilename() {
        return filename;
    }

    public String getFilenameString() {
        return StringTools.decode(filename, strings[4]);
    }

    public int getPflags() {
        return pflags;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public boolean createFile() {
        return (pflags & CREAT) != 0;
    }

    public boolean truncateFile() {
        // TRUNC counts only together with CREAT. pflags 0x1A (CREAT, TRUNC, WRITE) gives true,
        // while 0x10 alone gives false.
        return createFile() && (pflags & TRUNC) != 0;
    }

    public boolean createExclusive() {
        // Same rule as truncateFile: EXCL without CREAT reports false.
        return createFile() && (pflags & EXCL) != 0;
    }

    public boolean readFile() {
        return (pflags & READ) != 0;
    }

    public boolean writeFile() {
        return (pflags & WRITE) != 0;
    }

    public boolean appendFile() {
        // APPEND counts only together with WRITE. 0x05 (READ, APPEND) gives false, and 0x06
        // (WRITE, APPEND) gives true.
        return writeFile() && (pflags & APPEND) != 0;
    }

    @Override
    public String getName() {
        return strings[5];
    }

    @Override
    public String getParametersString() {
        // Flags print in binary, so 0x1A shows as 11010. The entries surround the values in the
        // order 1, 3, 2 and 0.
        return (strings[1] + id
                + strings[3])
                + getFilenameString() + strings[2]
                + Integer.toBinaryString(pflags) + strings[0]
                + attrs + "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Each index is fixed: 0 to 3 appear in the log text, 4 is the setting for filename encoding
     * and 5 is the name. Reordering the initializer would mix these roles.
     */
    private static final String[] strings;

    public static interface Handler extends EventHandler {
        public void handle(SshFxpOpen msg);
    }

    static {
        // Encoded message texts, decoded once at class initialization.
        strings = new String[]{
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
            codeChars[0] = (char) (codeChars[0] ^ 0x6);
        }
        return codeChars;
    }

    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x6;
            switch (m) {
                case 0:
                    d = 0x5e;
                    break;
                case 1:
                    d = 0x44;
                    break;
                case 2:
                    d = 0x28;
                    break;
                case 3:
                    d = 0x4e;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
