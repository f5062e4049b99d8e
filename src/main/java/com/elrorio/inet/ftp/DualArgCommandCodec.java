/*
 * Reads and writes PairCommand, a command that carries two arguments. write emits the command name
 * and both arguments as tokens through FtpTokenIO, passing labels[2] as the extra string argument
 * each time. read checks the leading token against the name and reads the two arguments as quoted
 * tokens only after that check passes.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DualArgCommandCodec implements Codec {

    /**
     * Index 0 is the name, index 1 is the prefix, and index 2 is the string passed to every
     * FtpTokenIO call.
     */
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))}; 
    
    public String getName() {
        return labels[0];
    }
    
    public Class getType() {
        return PairCommand.class;
    }
    
    public String getPrefix() {
        return labels[1];
    }
    
    public boolean isMultiline() {
        return false;
    }
    
    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // A command of any other type fails here with ClassCastException.
        PairCommand pairCmd = (PairCommand)cmd;
        FtpTokenIO.writeToken(getName(), labels[2], false, true, out);
        FtpTokenIO.writeToken(pairCmd.getFirst(), labels[2], false, true, out);
        FtpTokenIO.writeToken(pairCmd.getSecond(), labels[2], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 ctx, InputStream in)
            throws IOException {
        String cmd = FtpTokenIO.readToken(in, false, labels[2]);
        // Name matching ignores case; on a mismatch null is returned before any argument is read.
        if(!getName().equalsIgnoreCase(cmd))
            return null;
        String first = FtpTokenIO.readQuotedToken(in, labels[2]);
        String second = FtpTokenIO.readQuotedToken(in, labels[2]);
        // A missing argument becomes an empty string, so this path never hands null to
        // PairCommand.
        return new PairCommand(ctx, first != null ? first : "",
                second != null ? second : "");
    }
    
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 87;
            return chars;
        }
        return chars;
    }
    
    /**
     * XORs each character with a key that cycles through five values by index, then interns the
     * string.
     */
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 61;
                    break;
                case 1:
                    enc = 51;
                    break;
                case 2:
                    enc = 34;
                    break;
                case 3:
                    enc = 22;
                    break;
                default:
                    enc = 87;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }    
}
