/*
 * Converts a StringCommand to and from two tokens: the command name followed by its value. write
 * casts without checking the class and writes the name, then the value. read first matches the
 * name case-insensitively and returns null on a mismatch. Otherwise it reads the value token and
 * wraps it in a new StringCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec implements Codec {

    /**
     * Index 0 is passed to FtpTokenIO for every token. Index 1 is the prefix, and index 2 the
     * name.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return StringCommand.class;
    }

    public String getPrefix() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        // Unchecked cast, so another FtpCommand type throws ClassCastException.
        StringCommand stringCommand = (StringCommand) command;

        FtpTokenIO.writeToken(getName(), strings[0], false, false, out);
        // The value token is written with the last flag true, unlike the name token. read mirrors
        // this by reading the value with true.
        FtpTokenIO.writeToken(stringCommand.getValue(), strings[0], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 connection, InputStream in) throws IOException {
        String name = FtpTokenIO.readToken(in, false, strings[0]);
        // On a mismatch no value token is consumed.
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }

        String value = FtpTokenIO.readToken(in, true, strings[0]);
        return new StringCommand(connection, value);
    }

    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x6e;
        }
        return decoded;
    }

    /**
     * XORs each character with one of five fixed values by index modulo 5; index 4 takes the
     * default branch. The result is interned.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 3:
                    ch ^= 0x78;
                    break;
                case 2:
                    ch ^= 0x2e;
                    break;
                case 1:
                    ch ^= 0x2d;
                    break;
                case 0:
                    ch ^= 0x3d;
                    break;
                default:
                    ch ^= 0x6e;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }
    
}
