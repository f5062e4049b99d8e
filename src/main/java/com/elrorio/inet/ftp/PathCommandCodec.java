/*
 * Reads and writes ArgCommand, a command with one path argument. write sends the name and then the
 * value through FtpTokenIO. read checks the first token against the name and then reads the rest
 * as the path. Every FtpTokenIO call passes labels[0] as its extra string argument.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathCommandCodec implements Codec {

    /**
     * Index 0 goes to FtpTokenIO, index 1 is the command name and index 2 is the prefix.
     */
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    
    public String getName() {
        return labels[1];
    }
    
    public Class getType() {
        return ArgCommand.class;
    }
    
    public String getPrefix() {
        return labels[2];
    }
    
    public boolean isMultiline() {
        return false;
    }
    
    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // Other command types fail here with ClassCastException.
        ArgCommand pathCmd = (ArgCommand)cmd;
        FtpTokenIO.writeToken(getName(), labels[0], false, false, out);
        FtpTokenIO.writeToken(pathCmd.getValue(), labels[0], false, true, out);
    }
    
    public FtpCommand read(ConnectionContext2 ctx, InputStream in)
            throws IOException {
        String cmd = FtpTokenIO.readToken(in, false, labels[0]);
        // Case-insensitive match; on a mismatch null is returned and the path is not read.
        if(!getName().equalsIgnoreCase(cmd))
            return null;
        String path = FtpTokenIO.readToken(in, true, labels[0]);
        return new ArgCommand(ctx, path);
    }
    
    /**
     * Alters only a single-character input.
     */
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 25;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 102;
                    break;
                case 1:
                    enc = 33;
                    break;
                case 2:
                    enc = 26;
                    break;
                case 3:
                    enc = 45;
                    break;
                default:
                    enc = 25;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }    
}
