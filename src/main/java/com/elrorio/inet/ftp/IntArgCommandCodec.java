/*
 * Turns an OffsetEvent into a name token followed by its offset as decimal text, and back, through
 * FtpTokenIO. The name (strings[2]), the prefix (strings[1]) and the string passed where other
 * codecs pass ENCODING (strings[0]) are XOR-decoded once, when the class loads. read returns null
 * when the first token is not the name, ignoring case, which leaves the stream to other codecs.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntArgCommandCodec implements Codec {
    private static final String strings[] = {
        unscramble(xorChars("")), unscramble(xorChars("")), unscramble(xorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return OffsetEvent.class;
    }

    public String getPrefix() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream os) throws IOException {
        OffsetEvent event = (OffsetEvent) command;
        FtpTokenIO.writeToken(getName(), strings[0], false, false, os);
        // Integer.toString and the parseInt in read are inverses, so an offset of -12 goes out as
        // "-12" and comes back as -12.
        FtpTokenIO.writeToken(Integer.toString(event.getOffset()), strings[0], false, true, os);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream is) throws IOException {
        if(!getName().equalsIgnoreCase(FtpTokenIO.readToken(is, false, strings[0])))
        {
            return null;
        } else
        {
            // parseInt throws NumberFormatException, which is not an IOException, when the token
            // is missing or is not a decimal int, such as "12a" or "3000000000".
            int offset = Integer.parseInt(FtpTokenIO.readToken(is, true, strings[0]));
            return new OffsetEvent(context, offset);
        }
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002')
            chars[0] ^= 0x7f;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        // Keys cycle with period five: index 2 uses 112 and index 8 uses 94.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
