/*
 * Turns a NameCommand2 into a name token followed by its argument token, and back, through
 * FtpTokenIO. The name, the prefix and the string used where other codecs pass ENCODING come from
 * a table that the static block XOR-decodes once. read returns null when the first token differs
 * from the name, and uses an empty argument when none follows.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCommandCodec implements Codec {

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return NameCommand2.class;
    }

    public String getPrefix() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand ftpCommand, OutputStream outputStream) throws IOException {
        NameCommand2 nameCommand2 = (NameCommand2) ftpCommand;
        FtpTokenIO.writeToken(getName(), strings[0], false, false, outputStream);
        FtpTokenIO.writeToken(nameCommand2.getArgument(), strings[0], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputstream)
            throws IOException {
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(inputstream, false, strings[0]))) {
            return null;
        }
        String s = FtpTokenIO.readToken(inputstream, true, strings[0]);
        // A missing argument is replaced by "", so the command is never built with null.
        return new NameCommand2(context, s != null ? s : "");
    }

    /**
     * Declared after the methods but filled by the static block when the class loads, before any
     * method can run.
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
            chars[0] ^= 'g';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int[] key = new int[5];
        key[0] = ' ';
        key[1] = '!';
        key[2] = '\031';
        key[3] = '`';
        key[4] = 'g';
        // j % key.length repeats the five keys, so index 3 uses '`' (96) and index 7 uses '\031'
        // (25).
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ key[j % key.length]);
        }
        return new String(chars).intern();
    }
}
