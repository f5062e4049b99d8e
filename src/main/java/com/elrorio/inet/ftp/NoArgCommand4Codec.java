/*
 * Converts a NoArgCommand4 between its wire form and its object form. write checks the command's
 * exact class and emits only the command name as one token. read takes one token, compares it
 * case-insensitively with the name, and returns a new NoArgCommand4 on a match or null otherwise.
 * All four strings are decoded once at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommand4Codec implements Codec {

    /**
     * Index 0 is the assertion message in write. Index 1 is passed to FtpTokenIO by both read and
     * write. Index 2 is the name, and index 3 the prefix.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return NoArgCommand4.class;
    }

    public String getPrefix() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        // Requires an exact class match, so even a subclass of NoArgCommand4 fails the assertion.
        Assert.areEqual(command.getClass(), getType(), strings[0]);
        // Writes only the name, since this command has no parameters.
        FtpTokenIO.writeToken(getName(), strings[1], false, false, out);
    }

    public FtpCommand read(ConnectionContext2 connection, InputStream in) throws IOException {
        String name = FtpTokenIO.readToken(in, false, strings[1]);
        // Calling equalsIgnoreCase on the name means a null token simply fails the match and
        // yields null, rather than throwing.
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }
        return new NoArgCommand4(connection);
    }

    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0xc;
        }
        return decoded;
    }

    /**
     * XORs each character with one of five fixed values picked by index modulo 5; index 4 uses the
     * default branch. The result is interned.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 3:
                    ch ^= 0x54;
                    break;
                case 2:
                    ch ^= 0xb;
                    break;
                case 1:
                    ch ^= 0x2f;
                    break;
                case 0:
                    ch ^= 0x4d;
                    break;
                default:
                    ch ^= 0xc;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
