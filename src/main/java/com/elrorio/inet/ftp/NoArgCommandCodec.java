/*
 * Writes and reads one fixed command name as a single token through FtpTokenIO and maps it to and
 * from NoArgCommand2. The name, the prefix and the extra value passed to both FtpTokenIO calls
 * come from the static strings table. Writing emits only the name, and reading accepts it in any
 * letter case, producing a command bound to the given connection context.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec, decoding and writing to stream <tt>NoArgCommand2</tt>s.
 */
public final class NoArgCommandCodec implements Codec {

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public Class getType() {
        return NoArgCommand2.class;
    }

    @Override
    public String getPrefix() {
        return strings[0];
    }

    @Override
    public boolean isMultiline() {
        // Each command is one token, so the codec reports itself as single-line.
        return false;
    }

    @Override
    public void write(FtpCommand command, OutputStream output) throws IOException {
        // Compares the exact runtime class from getClass, so an instance of a subclass of the type
        // is rejected as well as any other command.
        Assert.areEqual(command.getClass(), getType(), strings[1]);
        // Only the name is written; nothing else from the command is read after the class check.
        FtpTokenIO.writeToken(getName(), strings[2], false, false, output);
    }

    @Override
    public FtpCommand read(ConnectionContext2 context, InputStream input) throws IOException {
        String command;
        // The token is consumed before the comparison, so on a mismatch the input has already
        // moved past it.
        command = FtpTokenIO.readToken(input, false, strings[2]);
        // equalsIgnoreCase returns false for a null token, so a null read also yields null.
        if (getName().equalsIgnoreCase(command)) {
            return new NoArgCommand2(context);
        }
        return null;
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a position-dependent XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
