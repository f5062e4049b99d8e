/*
 * Encodes and decodes one single-line command made of a name token followed by one argument token,
 * using FtpTokenIO for both directions. write emits the name and then the command's argument. read
 * consumes a first token and compares it with the name, ignoring case. Only on a match does it
 * read the argument into a new TextCommand3 bound to the connection context. The name, the prefix
 * and the string passed to every token call come from a static table filled once at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FolderStoreCodec implements Codec {

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return TextCommand3.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand ftpCommand, OutputStream outputStream)
            throws IOException {
        // The cast throws ClassCastException for any other command type; getType names the one
        // class this codec expects.
        TextCommand3 textCommand = (TextCommand3) ftpCommand;
        FtpTokenIO.writeToken(getName(), strings[0], false, false, outputStream);
        FtpTokenIO.writeToken(textCommand.getArgument(), strings[0], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputstream)
            throws IOException {
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(inputstream, false, strings[0]))) {
            // Null tells the caller this codec does not match, but the first token has already
            // been consumed from the stream by then.
            return null;
        }
        String s = FtpTokenIO.readToken(inputstream, true, strings[0]);
        return new TextCommand3(context, s);
    }

    /**
     * Index 0 is passed to every FtpTokenIO call, index 1 is returned by getName, and index 2 is
     * returned by getPrefix.
     */
    private static final String[] strings;

    static {
        strings = (new String[]{
                decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor(""))
        });
    }

    private static char[] toCharsXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'P';
        }
        return chars;
    }

    /**
     * Each char is XORed with the key entry at its index modulo 5, so the sixth char reuses the
     * first entry; the result is interned.
     */
    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = '\027';
        key[1] = 'D';
        key[2] = 'D';
        key[3] = '\004';
        key[4] = 'P';
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }

}
