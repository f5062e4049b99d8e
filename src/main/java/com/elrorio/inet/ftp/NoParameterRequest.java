/*
 * Represents a request that has no parameters. Its name is computed once when the class loads and
 * is shared by all instances, and getParametersString always returns an empty string. accept
 * routes the request to a NoParameterRequestHandler through handleNoParameterRequest.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * No Parameter FTP Request.
 */
public final class NoParameterRequest extends FtpCommand {

    /**
     * Computed once per class rather than per instance, so getName does no work at call time.
     */
    private static final String commandName = xorDecode(toXorChars(""));

    /**
     * Constructs a new NoParameterRequest.
     *
     * @param context current connection context
     */
    public NoParameterRequest(ConnectionContext2 context) {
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
     * The handler passed in must implement NoParameterRequestHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoParameterRequestHandler)handler).handleNoParameterRequest(this);
    }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x25);
        }
        return xorChars;
    }

    /**
     * Each char is XORed in place, with the key taken from five values cycled by index mod 5.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 33;
                    break;
                case 1:
                    off = 7;
                    break;
                case 2:
                    off = 108;
                    break;
                case 3:
                    off = 3;
                    break;
                default:
                    off = 37;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
