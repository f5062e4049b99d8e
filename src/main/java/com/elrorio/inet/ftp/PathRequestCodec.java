/*
 * Reads and writes PathRequest2 commands as a name token followed by a path token through
 * FtpTokenIO, passing messages[2] as the token text on both sides. Reading returns null when the
 * first token is not this codec's name, compared ignoring case. Otherwise the second token becomes
 * the path of a new PathRequest2. The codec holds no instance state.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathRequestCodec implements Codec {

    /**
     * Index 0 is the command name, index 1 is the value getPrefix returns, and index 2 is passed
     * to every FtpTokenIO call.
     */
    private static final String[] messages = {unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))};

    public PathRequestCodec() {
    }

    public String getName() {
        return messages[0];
    }

    public Class getType() {
        return PathRequest2.class;
    }

    public String getPrefix() {
        return messages[1];
    }

    public boolean isMultiline() {
        return false;
    }

    /**
     * The command must be a PathRequest2, or the cast throws ClassCastException. The name token is
     * written first and the path token second; only the path token has the last flag set.
     */
    public void write(FtpCommand command, OutputStream out) throws IOException {
        PathRequest2 request = (PathRequest2)command;
        FtpTokenIO.writeToken(getName(), messages[2], false, false, out);
        FtpTokenIO.writeToken(request.getPath(), messages[2], false, true, out);
    }

    /**
     * The first token is consumed even when the method returns null. The path token is read with
     * the second argument set to true, unlike the name token.
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        String name = FtpTokenIO.readToken(in, false, messages[2]);
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }
        String path = FtpTokenIO.readToken(in, true, messages[2]);
        return new PathRequest2(context, path);
    }

    /**
     * A one-character input has its character XORed with 19 before unmaskString; longer input
     * passes through unchanged.
     */
    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 19);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // The key value is chosen by i % 5 and repeats every five characters, so characters 0, 5
        // and 10 all use 70.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 70;
                    break;

                case 1:
                    mask = 47;
                    break;

                case 2:
                    mask = 9;
                    break;

                case 3:
                    mask = 57;
                    break;

                default:
                    mask = 19;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
