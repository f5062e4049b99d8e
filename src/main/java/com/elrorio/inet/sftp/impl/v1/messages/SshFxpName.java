/*
 * Carries a request id and an array of Name entries, and has no convenience constructor, so
 * callers always pass the id. Its log text lists every entry in array order through each entry's
 * own string form. accept passes the message to a Handler of this type.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SshFxpName extends SshFxp {

    /**
     * The array itself is checked for null, but its elements are not. A null element is printed as
     * "null" by StringBuffer.append.
     */
    private final Name[] names;

    public SshFxpName(ConnectionContext2 context, long id, Name[] names) {
        super(context, id);
        Assert.notNull(names);
        this.names = names;
    }

    public Name[] getNames() {
        return names;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // With three names, the loop appends name 0, then the extra append and name 1, then the
        // extra append and name 2, because that append runs only before entries after the first.
        // An empty array yields just entry 2, the id and entry 1.
        StringBuffer s = new StringBuffer(strings[2]).append(id);
        s.append(strings[1]);
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                s.append("");
            }
            s.append(names[i]);
        }
        s.append("");
        return s.toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String[] strings;

    public static interface Handler extends EventHandler {
        public void handle(SshFxpName msg);
    }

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
            codeChars[0] = (char) (codeChars[0] ^ 0x1e);
        }
        return codeChars;
    }

    private static String decode(char[] arr) {
        for (int i = 0, n = arr.length; i < n; i++) {
            char c = arr[i];
            final int m = i % 5;
            int d = 0x1e;
            switch (m) {
                case 0:
                    d = 0x78;
                    break;
                case 1:
                    d = 0xf;
                    break;
                case 2:
                    d = 0x29;
                    break;
                case 3:
                    d = 0x1f;
                    break;
            }
            arr[i] = (char) (c ^ d);
        }
        return new String(arr).intern();
    }

}
