/*
 * Encodes and decodes BareCommand, a command made of nothing but its name. write first asserts
 * that the command's class is exactly BareCommand, then writes the name alone. read returns a new
 * BareCommand when the first token matches the name case-insensitively, and returns null
 * otherwise. No further tokens are read.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StrictSimpleCommandCodec implements Codec {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return BareCommand.class;
    }

    public String getPrefix() {
        return strings[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        // getClass() is compared for exact equality, so a subclass of BareCommand fails this
        // assertion; strings[2] is passed to Assert.areEqual as its third argument.
        Assert.areEqual(command.getClass(), getType(), strings[2]);
        FtpTokenIO.writeToken(getName(), strings[1], false, false, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        // Only the name token is consumed; a mismatch yields null.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(stream, false, strings[1])))
            return null;

        return new BareCommand(context);
    }

    private static char[] toXorChars(String in) {
        char[] array = in.toCharArray();
        // For a single-character input, that character is XORed with 113 before decodeString runs.
        if (array.length < 2) {
            array[0] ^= (char)113;
        }
        return array;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] in) {
        final int len = in.length;
        for (int ix = 0;len > ix;++ix) {
            // The key is selected by index modulo 5 and the array is overwritten in place; index 2
            // uses 34.
            in[ix] = (char)(in[ix] ^ (ix % 5 == 0?59:
                                      ix % 5 == 1?98:
                                      ix % 5 == 2?34:
                                      ix % 5 == 3?37:113));
        }
        return (new String(in)).intern();
    }
}
