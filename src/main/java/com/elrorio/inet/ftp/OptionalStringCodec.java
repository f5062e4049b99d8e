/*
 * Maps OptionalArgCommand objects to and from a name token followed by an optional string
 * argument. write emits the name, then the command's argument. read matches the first token
 * against the name ignoring case and returns null on a mismatch; otherwise it reads the next token
 * as the argument. A missing argument becomes an empty string, so a command built here never holds
 * null. This codec reports itself as multiline, unlike NoArgCodec2, OffsetCodec and
 * StringArgCodec.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalStringCodec implements Codec {

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };


    public OptionalStringCodec() {
    }


    public String getName() {
        // The name is table entry 0, and entry 2 is the extra argument passed to every FtpTokenIO
        // call in this class.
        return OptionalStringCodec.strings[0];
    }

    public Class getType() {
        return OptionalArgCommand.class;
    }

    public String getPrefix() {
        return OptionalStringCodec.strings[1];
    }

    public boolean isMultiline() {
        // true here, while the other codecs in this package return false.
        return true;
    }

    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // This cast throws ClassCastException for any command that is not an OptionalArgCommand.
        OptionalArgCommand sac = (OptionalArgCommand) cmd;
        FtpTokenIO.writeToken(getName(), OptionalStringCodec.strings[2], false, false, out);
        // The argument token is written with the last flag set to true, the same way the offset
        // and string codecs write their argument tokens.
        FtpTokenIO.writeToken(sac.getArgument(), OptionalStringCodec.strings[2], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        String cmd = FtpTokenIO.readToken(in, false, OptionalStringCodec.strings[2]);
        if (!getName().equalsIgnoreCase(cmd)) {
            return null;

        } else {
            // The argument read passes true, while the name read passes false, mirroring the flags
            // write uses.
            String str = FtpTokenIO.readToken(in, true, OptionalStringCodec.strings[2]);
            // For example, when readToken yields null for a bare name, the command is built with
            // "" instead, so getArgument never returns null for commands read here.
            return new OptionalArgCommand(context, str != null ? str : "");
        }
    }

    /**
     * A one-character input has its char XORed here with the key that decodeString uses at
     * positions where i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 84;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is XORed in place with one of five keys chosen by its position modulo 5.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 84;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }

}
