/*
 * Represents an FTP command with no parameters, tied to the connection it came from. Its name is
 * one string, decoded once at class load through decodeChars and decodeString. accept hands the
 * command to a BareHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command that takes no parameters.
 */
public final class BareCommand extends FtpCommand {

    /**
     * Built once at class load, so getName returns this same interned instance on every call.
     */
    private static final String strings = decodeString(decodeChars(""));

    /**
     * Create an instance of BareCommand.
     * 
     * @param connection
     *            the connection imposing the need for this command.
     */
    public BareCommand(ConnectionContext2 connection) {
        super(connection);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        // Returns an empty string rather than null, so callers can append it without a null check.
        return ""; //$NON-NLS-1$
    }

    /**
     * The visitor is cast to BareHandler, so passing another kind of EventHandler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((BareHandler) visitor).visit(this);
    }

    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x5d;
        }
        return decoded;
    }

    /**
     * Uses the same position-modulo-5 XOR pattern with its own values. Here index 4, modulo 5,
     * takes the default branch.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 3:
                    ch ^= 0x56;
                    break;
                case 2:
                    ch ^= 0x37;
                    break;
                case 1:
                    ch ^= 0x57;
                    break;
                case 0:
                    ch ^= 0x1b;
                    break;
                default:
                    ch ^= 0x5d;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
