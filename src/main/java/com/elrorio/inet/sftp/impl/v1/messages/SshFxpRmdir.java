/*
 * Holds one request of this kind as an immutable request id plus raw path bytes, built either from
 * bytes or from a String encoded with strings[0]. getPathString decodes with that same entry, so
 * the two stay consistent. The strings table, filled once during class initialization, also
 * provides the name (strings[1]) and the labels strings[3] and strings[2] that getParametersString
 * places around the id and path. accept hands this message to the nested Handler after a cast.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SshFxpRmdir extends SshFxp {

    /**
     * The bytes are kept as given, without a copy; getPath exposes the same array.
     */
    private final byte[] path;

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Assert rejects a null path first; the id reaches SshFxp unchanged.
     */
    public SshFxpRmdir(ConnectionContext2 context, long id, byte[] path) {
        super(context, id);
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Draws the id from getId(context) and encodes with strings[0], matching getPathString.
     */
    public SshFxpRmdir(ConnectionContext2 context, String path) {
        this(context, getId(context), StringTools.encode(path, strings[0]));
    }

    public byte[] getPath() {
        return path;
    }

    public String getPathString() {
        return StringTools.decode(path, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Label strings[3] precedes the id and strings[2] precedes the path, which is decoded on
        // each call.
        return strings[3] + id
         + strings[2] + getPathString();
    }

    /**
     * A handler lacking SshFxpRmdir.Handler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // String constants are stored XOR-masked and restored on class load
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Chars at indices 0, 5, 10 and so on share case 0; each char is XORed with its key before
        // the String is built and interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        public abstract void handle(SshFxpRmdir message);
    }
}
