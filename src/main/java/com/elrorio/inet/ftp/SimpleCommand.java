/*
 * FTP command that carries no parameters. Its name is computed once in a static initializer by two
 * private character transforms, and visitors reach it through accept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class SimpleCommand
        extends FtpCommand {

    public SimpleCommand(ConnectionContext2 connectioncontext) {
        super(connectioncontext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        // Always empty, so the command has no argument text.
        return "";
    }

    /**
     * Double dispatch: the handler must be a SimpleCommandVisitor, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventhandler) {
        ( (SimpleCommandVisitor) eventhandler).visit(this);
    }

    /**
     * Set once at class load and shared by every instance; getName returns it unchanged.
     */
    private static final String NAME;

    static {
        NAME = decodeString(toCharsXor(""));
    }

    /**
     * Changes the first character with one extra XOR only when the input is shorter than two
     * characters, before the keyed pass runs.
     */
    private static char[] toCharsXor(String s1) {
        char[] chars = s1.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'W';
        }
        return chars;
    }

    /**
     * XORs each character in place with a repeating five-value key (position j uses key[j % 5])
     * and interns the result, so equal names share one String instance.
     */
    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = 14;
        key[1] = 33;
        key[2] = '+';
        key[3] = 30;
        key[4] = 87;
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }
}
