/*
 * Converts between OffsetCommand objects and a two-token wire form: the command name, then a
 * decimal offset. write casts the command and emits the name, then Long.toString of the offset.
 * read takes the first token and returns null unless it matches the name ignoring case. On a match
 * it reads a second token and parses it as a long. A static table supplies the name, the prefix
 * and the extra argument passed to every FtpTokenIO call.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OffsetCodec implements Codec {

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };


    public OffsetCodec() {
    }


    /**
     * Table entry 2. read matches it against the first token ignoring case, so a name read in
     * another letter case is still accepted.
     */
    public String getName() {
        return OffsetCodec.strings[2];
    }

    public Class getType() {
        return OffsetCommand.class;
    }

    public String getPrefix() {
        return OffsetCodec.strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // This cast throws ClassCastException for any command that is not an OffsetCommand. No
        // Assert check runs before it, unlike in NoArgCodec2.
        OffsetCommand oc = (OffsetCommand) cmd;
        FtpTokenIO.writeToken(getName(), OffsetCodec.strings[1], false, false, out);
        // For example, an offset of 1024 is written as the token text 1024. The last flag is true
        // here but false for the name token.
        FtpTokenIO.writeToken(Long.toString(oc.getOffset()), OffsetCodec.strings[1], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // The first token is read with false, matching how write emits the name.
        String cmd = FtpTokenIO.readToken(in, false, OffsetCodec.strings[1]);
        if (!getName().equalsIgnoreCase(cmd)) {
            return null;

        } else {
            // Long.parseLong throws NumberFormatException for non-numeric text, for a null token
            // or for a value outside the long range. This method does not catch it.
            String offset = FtpTokenIO.readToken(in, true, OffsetCodec.strings[1]);
            return new OffsetCommand(context, Long.parseLong(offset));
        }
    }

    /**
     * Only one-character inputs are changed; their single char is XORed with the key that
     * decodeString uses when i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 108;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Works in place on the passed array, using a five-value key cycle chosen by position.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = (char) 124;
                    break;
                default:
                    key = 108;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }
}
