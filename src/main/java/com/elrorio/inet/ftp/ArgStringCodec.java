/*
 * Converts PathCommand objects to and from a stream. write emits the name token and then the
 * command's path. read accepts input only when its first token equals the name, ignoring case, and
 * then builds a PathCommand from the next token. The name, the prefix and the extra argument
 * passed to every FtpTokenIO call come from one static table filled once when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgStringCodec implements Codec {
    /**
     * Index 0 backs getName, index 1 goes to each FtpTokenIO call, and index 2 backs getPrefix.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return PathCommand.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        PathCommand pathCommand = (PathCommand) command;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, os);
        FtpTokenIO.writeToken(pathCommand.getPath(), strings[1], false, true, os);
    }

    public FtpCommand read(ConnectionContext2 dispatcher, InputStream is) throws IOException {
        // A first token that does not match returns null instead of throwing, and the path token
        // is left unread.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[1]))) {
            return null;
        }
        String path = FtpTokenIO.readToken(is, true, strings[1]);
        return new PathCommand(dispatcher, path);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 64;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5, so index 7 uses 125, then interns the
     * result so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 62;
                    break;
                case 1:
                    chars[i] ^= 107;
                    break;
                case 2:
                    chars[i] ^= 125;
                    break;
                case 3:
                    chars[i] ^= 44;
                    break;
                default:
                    chars[i] ^= 64;
            }
        }
        return new String(chars).intern();
    }
}
