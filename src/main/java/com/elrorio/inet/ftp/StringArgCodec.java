/*
 * Converts between ArgCommand2 objects and a name token followed by one string argument. write
 * casts the command and emits the name, then the argument. read returns null unless the first
 * token matches the name ignoring case; on a match it reads the next token and builds an
 * ArgCommand2 from it. A static table supplies the name, the prefix and the extra argument passed
 * to all four FtpTokenIO calls.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringArgCodec implements Codec {

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };


    public StringArgCodec() {
    }


    public String getName() {
        // The name is table entry 0. read compares it to the first token without regard to case.
        return StringArgCodec.strings[0];
    }

    public Class getType() {
        return ArgCommand2.class;
    }

    public String getPrefix() {
        return StringArgCodec.strings[1];
    }

    public boolean isMultiline() {
        // false, so this codec is not treated as multiline, unlike OptionalStringCodec.
        return false;
    }

    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // This cast throws ClassCastException for any command that is not an ArgCommand2.
        ArgCommand2 sac = (ArgCommand2) cmd;
        FtpTokenIO.writeToken(getName(), StringArgCodec.strings[2], false, false, out);
        // The argument is written with the last flag set to true, while the name token uses false.
        FtpTokenIO.writeToken(sac.getArgument(), StringArgCodec.strings[2], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // The name token is read with false, matching the flag write uses for it.
        String cmd = FtpTokenIO.readToken(in, false, StringArgCodec.strings[2]);
        if (!getName().equalsIgnoreCase(cmd)) {
            return null;

        } else {
            String str = FtpTokenIO.readToken(in, true, StringArgCodec.strings[2]);
            // Unlike OptionalStringCodec, a null token is passed to ArgCommand2 without change, so
            // the ArgCommand2 constructor decides what happens to it.
            return new ArgCommand2(context, str);
        }
    }

    /**
     * A one-character input has its char XORed here with the key that decodeString uses at
     * positions where i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 49;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // The key repeats every five positions, and the array is rewritten in place.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = (char) 25;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 49;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }
}
