/*
 * Encodes and decodes a command that has a name but no arguments, mapping between that wire token
 * and NoArgCommand. write checks the command's exact class and then emits only the name token.
 * read takes one token and builds a NoArgCommand when that token matches the name ignoring case;
 * otherwise it returns null. The name, the prefix, the assertion message and the extra argument
 * shared by both FtpTokenIO calls all come from a static table decoded when the class loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCodec2 implements Codec {

    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };


    public NoArgCodec2() {
    }


    /**
     * The name is table entry 3. read also uses it to recognise the incoming token.
     */
    public String getName() {
        return NoArgCodec2.strings[3];
    }

    public Class getType() {
        return NoArgCommand.class;
    }

    public String getPrefix() {
        return NoArgCodec2.strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand cmd, OutputStream out) throws IOException {
        // The exact runtime classes are compared, not assignability, so only an object whose class
        // is exactly NoArgCommand gets past this check.
        Assert.areEqual(cmd.getClass(), getType(), NoArgCodec2.strings[1]);
        // The two false flags match the ones read passes for the name token, so both sides treat
        // that token the same way.
        FtpTokenIO.writeToken(getName(), NoArgCodec2.strings[0], false, false, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // A null return tells the caller that the token is not this codec's name. A null token
        // also gives null, because equalsIgnoreCase(null) is false.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(in, false, NoArgCodec2.strings[0])))
            return null;
        else
            return new NoArgCommand(context);
    }

    /**
     * A one-character input has its char XORed here with the same key that decodeString uses at
     * positions where i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 52;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // The key cycles every five positions and the passed array is overwritten in place before
        // it is wrapped.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = (char) 121;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 52;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }
}
