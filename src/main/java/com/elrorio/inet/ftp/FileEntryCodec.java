/*
 * Reads and writes NoParameterNotice, a command with no arguments. write asserts the command's
 * exact class and then emits only the name token. read returns a new NoParameterNotice when the
 * first token matches the name ignoring case, and null otherwise. isMultiline reports true. All
 * strings come from a four-entry table built at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileEntryCodec implements Codec {
    /**
     * Table roles: entry 0 is passed to token reads and writes, entry 1 is the assertion message,
     * entry 2 (length minus 2) is the name, and entry 3 (length minus 1) is the prefix.
     */
    private static final String[] strings = {
        unscramble(xorChars("")), 
        unscramble(xorChars("")), 
        unscramble(xorChars("")), 
        unscramble(xorChars("")),        
    };

    public String getName() {
        return strings[strings.length - 2];
    }

    public Class getType() {
        return NoParameterNotice.class;
    }

    public String getPrefix() {
        return strings[strings.length - 1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        // A command of any other class fails the assertion before anything is written.
        Assert.areEqual(command.getClass(), getType(), strings[1]);
        FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
        // equalsIgnoreCase is false for a null token, so an exhausted stream returns null.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0]))) {
            return null;
        } else {
            return new NoParameterNotice(context);
        }
    }

    /**
     * Only inputs shorter than two characters get an extra XOR on their first character.
     */
    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002')
            chars[0] ^= 0x7d;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        // The key is picked by the index modulo 5 and repeats every five characters. The result is
        // interned so equal entries share one instance.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
