/*
 * Holds one request of this kind as an immutable request id and raw path bytes. Unlike the sibling
 * classes, it encodes and decodes the path with strings[2], while strings[0] and strings[1] label
 * the id and path and strings[3] is the name. The strings table is filled once at class
 * initialization. accept casts its handler to the nested Handler and calls handle with this
 * message.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpStat extends SshFxp {

    /**
     * The same array that was passed in, with no copy; it is never null after construction.
     */
    private final byte[] path;

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    public SshFxpStat(ConnectionContext2 context, long id, byte[] path) {
        super(context, id);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Draws the id from getId(context) and encodes with strings[2], the entry getPathString
     * decodes with.
     */
    public SshFxpStat(ConnectionContext2 context, String path) {
        this(context, getId(context), StringTools.encode(path, strings[2]));
    }

    public byte[] getPath() {
        return path;
    }

    /**
     * Decodes with strings[2], matching the String constructor, so a path built from text reads
     * back through the same entry.
     */
    public String getPathString() {
        return StringTools.decode(path, strings[2]);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // Produces strings[0], id, strings[1] and the decoded path, in that order.
        return strings[0] + id
         + strings[1] + getPathString();
    }

    /**
     * Throws ClassCastException for a handler that does not implement SshFxpStat.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // String constants are stored XOR-masked and restored on class load
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Each char's key comes from its index modulo 5, e.g. index 3 uses case 3, and it is XORed
        // into the char before the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        public abstract void handle(SshFxpStat message);
    }
}
