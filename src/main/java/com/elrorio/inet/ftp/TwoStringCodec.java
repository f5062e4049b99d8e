/*
 * Converts RenameCommand objects to and from a stream. write emits the name token, then the target
 * path only when StringTools accepts it as valid, and then the source path. read checks the first
 * token against the name, ignoring case, and then reads two quoted tokens back. The static table
 * supplies the name, the prefix and the extra argument handed to every FtpTokenIO call.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TwoStringCodec implements Codec {

    private static final String empty = "";
    /**
     * Index 0 goes to each FtpTokenIO call, index 1 backs getPrefix, and index 2 backs getName.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return RenameCommand.class;
    }

    public String getPrefix() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        RenameCommand cmd = (RenameCommand) command;
        FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
        String path = cmd.getTargetPath();
        // When the target is skipped, only the source follows the name, so read later sees the
        // source as its first quoted token.
        if (StringTools.isValidString(path)) {
            FtpTokenIO.writeToken(empty + path, strings[0], false, true, os);
        }
        FtpTokenIO.writeToken(cmd.getSourcePath(), strings[0], false, true, os);
    }

    public FtpCommand read(ConnectionContext2 dispatcher, InputStream is) throws IOException {

        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0]))) {
            return null;
        }
        String target = FtpTokenIO.readQuotedToken(is, strings[0]);
        String src = FtpTokenIO.readQuotedToken(is, strings[0]);

        // The first branch passes the second token (or empty text when it is absent) followed by
        // the first token. The other branch passes the first token (or empty text) followed by the
        // field empty.
        if (target != null && target.startsWith(empty)) {
            RenameCommand command = new RenameCommand(dispatcher, (src != null ? src : ""), target);
            return command;
        } else {
            RenameCommand command = new RenameCommand(dispatcher, (target != null ? target : ""), empty);
            return command;
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 108;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 66;
                    break;
                case 1:
                    chars[i] ^= 66;
                    break;
                case 2:
                    chars[i] ^= 51;
                    break;
                case 3:
                    chars[i] ^= 97;
                    break;
                default:
                    chars[i] ^= 108;
            }
        }
        return new String(chars).intern();
    }
}
