/*
 * Carries one request of this kind as an immutable pair of a request id and the raw filename
 * bytes. Instances come either from bytes directly or from a String encoded with strings[0], the
 * same entry getFilenameString decodes with. The static strings table is filled once at class
 * initialization and also supplies the name (strings[1]) and the two labels (strings[2],
 * strings[3]) used for display. accept casts its handler to the nested Handler and passes this
 * message to its handle overload.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpRemove extends SshFxp {

    /**
     * Kept as the array passed in, with no copy; getFilename returns that same array.
     */
    private final byte[] filename;

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * A null filename fails the Assert before any field is set, so the field is never null once
     * construction succeeds.
     */
    public SshFxpRemove(ConnectionContext2 context, long id, byte[] filename) {
        super(context, id);
        Assert.notNull(filename);
        this.filename = filename;
    }

    /**
     * Uses getId(context) for the id and strings[0] as the encoding argument, mirroring
     * getFilenameString.
     */
    public SshFxpRemove(ConnectionContext2 context, String filename) {
        this(context, getId(context), StringTools.encode(filename, strings[0]));
    }

    public byte[] getFilename() {
        return filename;
    }

    /**
     * Decodes on each call, so repeated calls build a new String from the same bytes.
     */
    public String getFilenameString() {
        return StringTools.decode(filename, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Produces label, id, label, decoded filename, in that order.
        return strings[2] + id
         + strings[3] + getFilenameString();
    }

    /**
     * Throws ClassCastException when the handler does not implement SshFxpRemove.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // String constants are stored XOR-masked and restored on class load
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Index i picks its key from i % 5, e.g. i = 6 falls to case 1, and the chosen key is
        // XORed into that char; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        public abstract void handle(SshFxpRemove message);
    }
}
