/*
 * Encodes PathRequest commands as a name token followed by a single path token, and decodes them
 * back. Both directions use strings[2] as the separator, and read returns null when the leading
 * token does not match the name case-insensitively. A path that is missing on read becomes an
 * empty string, so the PathRequest built by read always holds a non-null path.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleArgCommandCodec implements Codec {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};

    public String getName() {
        // The name is strings[1], while the prefix reported below is strings[0]; these two are
        // separate constants.
        return strings[1];
    }

    public Class getType() {
        return PathRequest.class;
    }

    public String getPrefix() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    /**
     * The cast throws ClassCastException for anything other than a PathRequest.
     */
    public void write(FtpCommand command, OutputStream stream) throws IOException {
        PathRequest pathRequest = (PathRequest) command;
        FtpTokenIO.writeToken(getName(), strings[2], false, false, stream);
        // The path is written with flags (false, true), unlike the name, which uses (false,
        // false).
        FtpTokenIO.writeToken(pathRequest.getPath(), strings[2], false, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        // A null or differently named first token makes read return null, meaning this codec does
        // not apply.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(stream, false, strings[2])))
            return null;

        // The path token is read with the flag true, whereas the name token uses false.
        String path = FtpTokenIO.readToken(stream, true, strings[2]);
        return new PathRequest(context, path != null?path:"");
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // When the input has fewer than two characters, its first character is XORed with a mask;
        // longer inputs are untouched.
        if (chars.length < 2) {
            chars[0] ^= (char)0xe;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // The key is picked by index modulo 5 from five values; index 6 gives 6 % 5 = 1 and
            // uses 47.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?107:
                                              ix % 5 == 1?47:
                                              ix % 5 == 2?14:
                                              ix % 5 == 3?77:14));
        }
        return new String(chars_).intern();
    }
}
