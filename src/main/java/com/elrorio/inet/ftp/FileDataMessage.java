/*
 * FTP command that carries a StateBuffer. Its parameter text is a fixed prefix followed by
 * FileDataCoder's encoding of the buffer, and accept dispatches it to a FileDataMessageHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class FileDataMessage extends FtpCommand
{
    private final StateBuffer data;
    /**
     * Built once at class initialisation; index 0 is the parameter prefix and index 1 is the
     * command name.
     */
    private static final String strings[] = {unscramble(xorChars("")), unscramble(xorChars(""))};

    public FileDataMessage(ConnectionContext2 context, StateBuffer data)
    {
        super(context);
        // Rejecting null here means getParametersString can pass the buffer straight to
        // FileDataCoder.encode.
        Assert.notNull(data);
        this.data = data;
    }

    public StateBuffer getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return strings[1];
    }

    @Override
    public String getParametersString()
    {
        // The receiving side must strip this prefix before handing the rest to
        // FileDataCoder.decode.
        return strings[0] + FileDataCoder.encode(data);
    }

    /**
     * Casts the handler, so a handler that does not implement FileDataMessageHandler causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((FileDataMessageHandler)eventHandler).handle(this);
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x39;
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        // Uses the same index-mod-five XOR scheme as the other command classes, but with this
        // class's own key table.
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
