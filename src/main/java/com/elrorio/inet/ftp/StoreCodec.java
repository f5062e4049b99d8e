/*
 * Every token call passes strings[1] as its third argument.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec, decoding and writing to stream <tt>StringCommand3</tt>s.
 */
public final class StoreCodec implements Codec {

    /**
     * Index 0 is the name, index 1 goes to each FtpTokenIO call and index 2 is the prefix.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public Class getType() {
        return StringCommand3.class;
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
        // The cast throws ClassCastException for any command that is not a StringCommand3; it
        // follows the name token, which is already written.
        FtpTokenIO.writeToken(((StringCommand3) command).getArgument(), strings[1], false, true, output);
    }

    @Override
    public FtpCommand read(ConnectionContext2 context, InputStream input) throws IOException {
        String argument;
        // A null or non-matching token, compared ignoring case, returns null and reads nothing
        // more.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(input, false, strings[1]))) {
            return null;
        }
        // Read with the flag set to true, unlike the name token, which passes false.
        argument = FtpTokenIO.readToken(input, true, strings[1]);
        return new StringCommand3(context, argument);
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Inputs of two or more chars skip this step.
        if (chars.length < 2) {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a position-dependent XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions. Index 9 gives 9 % 5 = 4 and takes the default
            // branch, and index 5 reuses the key of index 0.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
