/*
 * Reads and writes an ArgumentCommand3 as a name token followed by an argument token. read
 * consumes the first token and gives up with null unless it equals the name, ignoring case; it
 * then wraps the next token in a new ArgumentCommand3 for the given context. The name, the prefix
 * and the value passed to every token read and write come from a three-entry static table built
 * when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DeleteFileCodec
        implements Codec {

    public DeleteFileCodec() {}

    /**
     * Table roles: entry 0 is the command name, entry 1 is passed to every FtpTokenIO call, and
     * entry 2 is the prefix.
     */
    private static final String[] strings;

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return ArgumentCommand3.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand ftpcommand, OutputStream outputstream)
            throws IOException {
        ArgumentCommand3 argumentCommand = (ArgumentCommand3) ftpcommand;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, outputstream);
        FtpTokenIO.writeToken(argumentCommand.getArgument(), strings[1], false, true, outputstream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputstream)
            throws IOException {
        // equalsIgnoreCase returns false for a null token, so an exhausted stream also yields null
        // rather than an exception.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(inputstream, false, strings[1]))) {
            return null;
        }
        String s = FtpTokenIO.readToken(inputstream, true, strings[1]);
        return new ArgumentCommand3(context, s);
    }

    static {
        strings = (new String[]{
                decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor(""))
        });
    }

    /**
     * Only inputs shorter than two characters get an extra XOR on their first character before
     * decodeString applies the key.
     */
    private static char[] toCharsXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= '`';
        }
        return chars;
    }

    /**
     * Each character is XORed with the key entry at its index modulo 5, so the five values repeat
     * along the string. Interning lets equal entries share one String instance.
     */
    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = 125;
        key[1] = 8;
        key[2] = 96;
        key[3] = 115;
        key[4] = 96;
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }
}
