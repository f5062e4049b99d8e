/*
 * Represents a command that has no parameters. Its name is computed once at class initialization
 * and shared by every instance, and its parameter string is always empty. Dispatch goes through
 * accept, which hands the command to a NoParameterNoticeHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * Command that doesn't have any parameters.
 */
public final class NoParameterNotice extends FtpCommand {

    /**
     * Static and interned, so every instance returns the same String object from getName.
     */
    private static final String commandName = xorDecode(toXorChars(""));

    /**
     * Constructs a new NoParameterNotice.
     *
     * @param context current connection context
     */
    public NoParameterNotice(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return commandName;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException if the dispatcher passes a handler that does not
     * implement NoParameterNoticeHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoParameterNoticeHandler)handler).handle(this);
    }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x6f);
        }
        return xorChars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5, and the result is interned.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 123;
                    break;
                case 1:
                    off = 36;
                    break;
                case 2:
                    off = 1;
                    break;
                case 3:
                    off = 55;
                    break;
                default:
                    off = 111;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
