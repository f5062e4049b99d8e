/*
 * Handles a command with no parameters, represented by BareCommand2. write checks the command's
 * class and then writes only the command name. read takes one token and returns a new BareCommand2
 * for the given context when that token equals the name ignoring case, or null otherwise. Unlike
 * ControlCommandCodec, isMultiline reports true.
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
 * Codec for BareCommand2.
 *
 * @see BareCommand2
 */
public final class NoParameterCommandCodec implements Codec {

    /**
     * labels[1] is shared by write and read as the FtpTokenIO argument, and labels[0] is the third
     * argument to Assert.areEqual in write.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public String getName() {
        return labels[2];
    }

    public Class getType() {
        return BareCommand2.class;
    }

    public String getPrefix() {
        return labels[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        // The exact runtime class is compared with BareCommand2.class, so an instance of a
        // subclass would not match.
        Assert.areEqual(command.getClass(), getType(), labels[0]);
        FtpTokenIO.writeToken(getName(), labels[1], false, false, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // read in command name
        String command = FtpTokenIO.readToken(in, false, labels[1]);

        if (!getName().equalsIgnoreCase(command)) {
            return null;
        }

        return new BareCommand2(context);
    }

    /**
     * Flips the first char with one extra key only when the input is shorter than two chars.
     */
    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x2a);
        }
        return xorChars;
    }

    /**
     * Each char is XORed in place with a key cycling over five values by index; for example, index
     * 9 gives 9 % 5 = 4 and takes the default key.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 125;
                    break;
                case 1:
                    off = 98;
                    break;
                case 2:
                    off = 15;
                    break;
                case 3:
                    off = 107;
                    break;
                default:
                    off = 42;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
