/*
 * Carries a reply of this kind that pairs a request id with an integer status code, named by the
 * SSH_FX_ constants 0 through 8. Only one constructor exists, so the caller supplies the id rather
 * than drawing it from getId. The code is stored without checking, so a value outside 0 to 8 is
 * kept as is. The statically filled strings table provides the name and the labels for
 * getParametersString, and accept passes this message to the nested Handler after a cast.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.event.EventHandler;

public class SshFxpStatus extends SshFxp {

    /**
     * Status values run from 0 to 8 with no gaps; getCode returns one of these only if the
     * constructor was given one.
     */
    public static final int SSH_FX_OK = 0;
    public static final int SSH_FX_EOF = 1;
    public static final int SSH_FX_NO_SUCH_FILE = 2;
    public static final int SSH_FX_PERMISSION_DENIED = 3;
    public static final int SSH_FX_FAILURE = 4;
    public static final int SSH_FX_BAD_MESSAGE = 5;
    public static final int SSH_FX_NO_CONNECTION = 6;
    public static final int SSH_FX_CONNECTION_LOST = 7;
    public static final int SSH_FX_OP_UNSUPPORTED = 8;

    /**
     * Any int is accepted, since the constructor does not validate the code.
     */
    private final int code;

    private static final String[] strings = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    /**
     * Needs an explicit id; there is no overload that draws one from getId(context).
     */
    public SshFxpStatus(ConnectionContext2 context, long id, int code) {
        super(context, id);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Prints label strings[1], the id, label strings[0] and the raw numeric code, with no
        // lookup of a constant name.
        return strings[1] + id + strings[0] + code;
    }

    /**
     * Throws ClassCastException if the handler does not implement SshFxpStatus.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    // String constants are stored XOR-masked and restored on class load
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        // Index i selects its key through i % 5, so i = 4 takes the default branch; every char is
        // XORed and the resulting String is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        public abstract void handle(SshFxpStatus message);
    }
}
