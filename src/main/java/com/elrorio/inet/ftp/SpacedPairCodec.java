/*
 * Encodes and decodes FileUploadEvent2 commands whose name is made of two space-separated words,
 * followed by an argument and a label. write emits the name and then the two values using the flag
 * pair (true, true). read rebuilds the name from two tokens, compares it case-insensitively and
 * returns null on a mismatch. Unlike the other codecs, it passes the two values to
 * FileUploadEvent2 exactly as read, with no default for missing ones. The codec reports itself as
 * multiline.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SpacedPairCodec implements Codec {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // read always builds a FileUploadEvent2, so the type reported here matches what read
        // produces.
        return FileUploadEvent2.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        // The cast fails for any command other than a FileUploadEvent2.
        FileUploadEvent2 fileUploadEvent = (FileUploadEvent2) command;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, stream);
        // The argument and label both use the flag pair (true, true), while the name uses (false,
        // false).
        FtpTokenIO.writeToken(fileUploadEvent.getArgument(), strings[1], true, true, stream);
        FtpTokenIO.writeToken(fileUploadEvent.getLabel(), strings[1], true, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        // The command name consists of two space-separated tokens.
        String name = FtpTokenIO.readToken(stream, false, strings[1]) + ' ' + FtpTokenIO.readToken(stream, false, strings[1]);
        // If a token read is null, string concatenation puts the text null into the rebuilt name,
        // and the comparison is made against that.
        if (!name.equalsIgnoreCase(getName()))
            return null;

        // Both values are read with readQuotedToken and may be null; they are passed on without
        // substitution.
        String first = FtpTokenIO.readQuotedToken(stream, strings[1]);
        String second = FtpTokenIO.readQuotedToken(stream, strings[1]);
        return new FileUploadEvent2(context, first, second);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input gets its character XORed with the mask here.
            chars[0] ^= (char)0x1c;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // Characters are XORed in place with a key that repeats every five indexes; index 4
            // uses 28.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?15:
                                              ix % 5 == 1?38:
                                              ix % 5 == 2?93:
                                              ix % 5 == 3?69:28));
        }
        return new String(chars_).intern();
    }
}
