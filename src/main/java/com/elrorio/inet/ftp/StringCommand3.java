package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command carrying a single non-empty string argument.
 */
public final class StringCommand3 extends FtpCommand {

    /**
     * A value passed to the FTP command.
     */
    private final String argument;

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * Creates a <tt>StringCommand3</tt> with specified arguments.
     *
     * @param context  connection context of the command.
     * @param argument a value passed to the FTP command.
     */
    public StringCommand3(ConnectionContext2 context, String argument) {
        super(context);
        Assert.isValidString(argument);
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
        ((StoreListener) handler).onStoreEvent(this);
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5b;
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
                    key = 119;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
