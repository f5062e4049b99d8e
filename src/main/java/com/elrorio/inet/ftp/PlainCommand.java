/*
 * Represents an FTP command that takes no parameters, tied to its connection. Its name is decoded
 * once at class load through decodeChars and decodeString. accept passes the command to a
 * NoArgHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command that takes no parameters.
 */
public final class PlainCommand extends FtpCommand {

    /**
     * Decoded once at class load, so getName returns the same interned instance on every call.
     */
    private static final String strings = decodeString(decodeChars(""));

    /**
     * Create an instance of PlainCommand.
     * 
     * @param connection
     *            the connection imposing the need for this command.
     */
    public PlainCommand(ConnectionContext2 connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        // Returns an empty string rather than null, so callers can append it safely.
        return ""; //$NON-NLS-1$
    }

    /**
     * The visitor is cast to NoArgHandler; any other EventHandler type raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((NoArgHandler) visitor).visit(this);
    }
    
    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x70;
        }
        return decoded;
    }

    /**
     * Each character is XORed with one of five values chosen by its index modulo 5; index 4 takes
     * the default branch. The result is interned.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 3:
                    ch ^= 0x26;
                    break;
                case 2:
                    ch ^= 0x3d;
                    break;
                case 1:
                    ch ^= 0x26;
                    break;
                case 0:
                    ch ^= 0x25;
                    break;
                default:
                    ch ^= 0x70;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
