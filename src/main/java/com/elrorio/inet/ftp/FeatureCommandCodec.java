/*
 * Reads and writes FeatureCommand, a command with no arguments. write checks that the command's
 * class equals getType and then emits only the name token. read returns a new FeatureCommand when
 * the first token matches the name ignoring case, and null otherwise. isMultiline reports true.
 * The name, prefix, token argument and assertion message come from a four-entry table built at
 * class load by xorChars and unscramble.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FeatureCommandCodec implements Codec {
    /**
     * Table roles: entry 0 is passed to token reads and writes, entry 1 is the name, entry 2 the
     * prefix, and entry 3 the message given to Assert.areEqual.
     */
    private static final String strings[] = {
        unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars("")), 
        unscramble(xorChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return FeatureCommand.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        Assert.areEqual(command.getClass(), getType(), strings[3]);
        FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
        // A null token from an empty stream fails equalsIgnoreCase and takes the null branch.
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0])))
        {
            return null;
        } else
        {
            return new FeatureCommand(context);
        }
    }

    /**
     * Only inputs shorter than two characters get an extra XOR on their first character.
     */
    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002')
            chars[0] ^= 0x4d;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        // The key is chosen by the index modulo 5, so its pattern repeats every five characters.
        // Interning lets equal entries share one String instance.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
