/*
 * Codec for a command with no arguments, held as NoArgCommand3. write checks the exact command
 * class and then emits only the name token. read turns a token that matches the name into a
 * NoArgCommand3 bound to the given connection context. All four text values come from the static
 * strings table.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReinitializeCommandCodec implements Codec {

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return NoArgCommand3.class;
    }

    public String getPrefix() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand ftpCommand, OutputStream outputStream)
            throws IOException {
        // Compares the exact runtime class with getType, using strings[2] as the message, before
        // anything is written to the stream.
        Assert.areEqual(ftpCommand.getClass(), getType(), strings[2]);
        FtpTokenIO.writeToken(getName(), strings[1], false, false, outputStream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputStream)
            throws IOException {
        // A token that differs from the name (case ignored) gives null rather than an exception,
        // and no further bytes are read.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(inputStream, false, strings[1]))) {
            return null;
        }
        return new NoArgCommand3(context);
    }

    /**
     * Index 0 is the name, 1 goes as the third argument of every FtpTokenIO call, 2 is the
     * assertion message and 3 the prefix.
     */
    private static final String strings[] = {
            decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor(""))
    };

    private static char[] toCharsXor(String s) {
        char[] chars = s.toCharArray();
        // Only an input shorter than two chars gets this extra XOR before decodeString runs its
        // pass.
        if (chars.length < 2) {
            chars[0] ^= '0';
        }
        return chars;
    }

    /**
     * Char j is XORed with key[j % 5], so the five entries repeat every five chars; index 6 uses
     * key[1]. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = 'z';
        key[1] = '\003';
        key[2] = '\\';
        key[3] = 'h';
        key[4] = '0';
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }
}
