/*
 * Turns a StringCommand2 into a name token followed by one text token, and back, through
 * FtpTokenIO. The name, the prefix and the string handed to FtpTokenIO where other codecs hand
 * ENCODING all come from the strings table. The class fills that table once, when it loads, by
 * XOR-decoding stored constants. read gives null as soon as the first token differs from the name,
 * ignoring case, so a caller can offer the same stream to other codecs. write casts its argument
 * and so accepts only StringCommand2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HostCodec implements Codec {
    private static final String[] strings = {
        unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return StringCommand2.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        StringCommand2 msg = (StringCommand2) command;
        FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
        FtpTokenIO.writeToken(msg.getText(), strings[0], false, true, os);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
        // A null token also gives null here, because equalsIgnoreCase(null) is false.
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0])))
        {
            return null;
        } else
        {
            String text = FtpTokenIO.readToken(is, true, strings[0]);
            return new StringCommand2(context, text);
        }
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002')
            chars[0] ^= 3;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        // The key repeats every five positions: index 0 and 5 use 25, index 6 uses 30 and index 9
        // uses 3.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        // Interning makes equal decoded constants share one String instance.
        return (new String(chars)).intern();
    }
}
