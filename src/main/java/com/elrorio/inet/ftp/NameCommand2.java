package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command carrying a single string argument.
 */
public final class NameCommand2 extends FtpCommand {

    /**
     * A value passed to the FTP command.
     */
    private final String argument;

    /**
     * Parameter prefix and command name.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * Creates an <tt>NameCommand2</tt> with specified arguments.
     *
     * @param context  connection context of the command.
     * @param argument a value passed to the FTP command.
     */
    public NameCommand2(ConnectionContext2 context, String argument) {
        super(context);
        Assert.notNull(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataEventHandler) handler).onEvent(this);
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a position-dependent XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
