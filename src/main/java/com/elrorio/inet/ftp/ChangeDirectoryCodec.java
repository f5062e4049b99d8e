/*
 * Reads and writes ArgumentCommand2 as a one-line command: its name token, then its value as the
 * last token. Both directions pass strings[1] to FtpTokenIO as the text encoding. Reading compares
 * the first token to the name without regard to case and returns null on a mismatch. The name,
 * encoding and prefix come from a table built once when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec, decoding and writing to stream <tt>ArgumentCommand2</tt>s.
 */
public final class ChangeDirectoryCodec implements Codec {

    /**
     * Index 0 is the name, 1 the encoding and 2 the prefix; each entry is passed through toChars
     * and then decode.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Class getType() {
        return ArgumentCommand2.class;
    }

    @Override
    public String getPrefix() {
        return strings[2];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(FtpCommand command, OutputStream output) throws IOException {
        FtpTokenIO.writeToken(getName(), strings[1], false, false, output);
        FtpTokenIO.writeToken(((ArgumentCommand2) command).getValue(), strings[1], false, true, output);
    }

    @Override
    public FtpCommand read(ConnectionContext2 context, InputStream input) throws IOException {
        String token;
        token = FtpTokenIO.readToken(input, false, strings[1]);
        if (!getName().equalsIgnoreCase(token)) {
            return null;
        }
        token = FtpTokenIO.readToken(input, true, strings[1]);
        return new ArgumentCommand2(context, token);
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a position-dependent XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so characters 0 and 5 share a key; XOR undoes
            // itself, so decoding a result again restores the input.
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
