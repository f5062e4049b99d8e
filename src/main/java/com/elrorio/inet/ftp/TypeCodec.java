/*
 * Codec for a command with one value, held as StringArgumentMessage. write emits the name token
 * and then the value. read checks the name token and reads the value only after a match. It is the
 * only codec here that reports itself as multiline.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TypeCodec implements Codec {
    /**
     * Index 0 is the name, index 1 goes to each FtpTokenIO call and index 2 is the prefix.
     */
    private static final String strings[] = {
        unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return StringArgumentMessage.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        // Returns true, unlike the other codecs in this package, which return false.
        return true;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        // The cast throws ClassCastException for any command that is not a StringArgumentMessage.
        StringArgumentMessage message = (StringArgumentMessage) command;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, os);
        FtpTokenIO.writeToken(message.getValue(), strings[1], false, true, os);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
        // A null token fails equalsIgnoreCase, so it returns null just as a non-matching name
        // does.
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[1])))
        {
            return null;
        } else
        {
            // The value is read with the flag set to true, while the name read passes false.
            String s = FtpTokenIO.readToken(is, true, strings[1]);
            return new StringArgumentMessage(context, s);
        }
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        // '\002' compares as the number 2, so only inputs shorter than two chars get the extra
        // XOR.
        if (chars.length < '\002')
            chars[0] ^= 0x76;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            // The key follows i % 5. For example, index 5 takes case 0 and index 8 takes case 3;
            // applying the same pass twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
