/*
 * Reads and writes ValueCommand, a command with a single value argument. write emits the name and
 * then the value through FtpTokenIO. read checks the leading token against the name before reading
 * the value. labels[0] is the extra string argument to each of those calls.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SiteCommandCodec implements Codec {

    /**
     * Index 0 is passed to FtpTokenIO, index 1 is the prefix and index 2 is the command name.
     */
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public String getName() {
        return labels[2];
    }

    public Class getType() {
        return ValueCommand.class;
    }

    public String getPrefix() {
        return labels[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // The cast fails with ClassCastException for any other command type.
        ValueCommand siteCmd = (ValueCommand)cmd;
        FtpTokenIO.writeToken(getName(), labels[0], false, false, out);
        FtpTokenIO.writeToken(siteCmd.getValue(), labels[0], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 ctx, InputStream in)
            throws IOException {
        String cmd = FtpTokenIO.readToken(in, false, labels[0]);
        // Ignores case; a mismatch returns null without reading the value.
        if(!getName().equalsIgnoreCase(cmd))
            return null;
        String value = FtpTokenIO.readToken(in, true, labels[0]);
        return new ValueCommand(ctx, value);
    }

    /**
     * Only a one-character input is altered; longer input comes back unchanged.
     */
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 63;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with one of five keys selected by index modulo 5, then interns the
     * string.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 85;
                    break;
                case 1:
                    enc = 114;
                    break;
                case 2:
                    enc = 95;
                    break;
                case 3:
                    enc = 31;
                    break;
                default:
                    enc = 63;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }
}
