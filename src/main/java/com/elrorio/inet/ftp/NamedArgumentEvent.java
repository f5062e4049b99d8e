/*
 * Immutable FtpCommand that carries a name and an argument, both checked as non-null at
 * construction. It exposes them through getters and renders its parameters as a fixed static
 * prefix followed by the argument. On dispatch it hands itself to a NamedArgumentEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedArgumentEvent extends FtpCommand {

    private final String name;
    private final String argument;
    /**
     * Built once at class load; getParametersString places it before the argument.
     */
    private static final String strings = decodeString(decodeChars(""));

    public NamedArgumentEvent(ConnectionContext2 dispatcher, String name, String arg) {
        super(dispatcher);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(arg);
        this.argument = arg;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return strings + argument;
    }

    /**
     * The handler is cast, so any handler that is not a NamedArgumentEventHandler fails with
     * ClassCastException; the call goes to handleBadSyntax.
     */
    protected void accept(EventHandler handler) {
        ((NamedArgumentEventHandler) handler).handleBadSyntax(this);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /**
     * Same index-mod-5 XOR scheme with its own keys, so index 3 uses 63 and index 9 uses 4.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 6;
                    break;
                case 1:
                    chars[i] ^= 66;
                    break;
                case 2:
                    chars[i] ^= 64;
                    break;
                case 3:
                    chars[i] ^= 63;
                    break;
                default:
                    chars[i] ^= 4;
            }
        }
        return new String(chars).intern();
    }
}
