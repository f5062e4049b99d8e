/*
 * Writes a QuitCommand as its name alone and reads it back, through FtpTokenIO. The name
 * (messages[2]), the prefix (messages[3]), the string passed where other codecs pass ENCODING
 * (messages[0]) and the check message (messages[1]) are XOR-decoded once, at class load. write
 * first checks the command's class. read returns null for any other first token, so another codec
 * can be tried.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class QuitCommandCodec implements Codec {

    private static final String[] messages = {unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")), unmaskString(toMaskedChars(""))};

    public String getName() {
        return messages[2];
    }

    public Class getType() {
        return QuitCommand.class;
    }

    public String getPrefix() {
        return messages[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        // Compares exact classes, so a subclass of QuitCommand is not equal to getType(); what
        // happens on a mismatch is up to Assert.
        Assert.areEqual(command.getClass(), getType(), messages[1]);
        FtpTokenIO.writeToken(getName(), messages[0], false, false, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        String name = FtpTokenIO.readToken(in, false, messages[0]);
        // A null token also gives null, since equalsIgnoreCase(null) is false.
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }
        return new QuitCommand(context);
    }

    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 15);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // Masks repeat every five positions: index 1 uses 68 and index 8 uses 79.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;

                case 1:
                    mask = 68;
                    break;

                case 2:
                    mask = 5;
                    break;

                case 3:
                    mask = 79;
                    break;

                default:
                    mask = 15;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
