package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command with single argument.
 */
public final class ArgumentCommand2 extends FtpCommand {

    private final String value;
    
    private static final String[] labels = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};   
    
    /**
     * Build command with context and argument.
     *
     * @param ctx     the context of a session for which the given command should
     *                be executed.
     * @param value the command argument.
     */
    public ArgumentCommand2(final ConnectionContext2 ctx,
                            final String value) {
        super(ctx);
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * Get argument of given command.
     *
     * @return arguments of given command.
     */
    public String getValue() {
        return value;
    }

    /**
     * Get name of given command.
     *
     * @return command name.
     */
    @Override
    public String getName() {
        return labels[1];
    }

    /**
     * Get string representation of arguments chunk of given command.
     *
     * @return string representation of arguments chunk of given command.
     */
    @Override
    public String getParametersString() {
        return labels[0] + value;
    }

    /**
     * Notify an <code>EventHandler</code> that sends the event to the specified
     * event handler.
     *
     * @param handler an event handler to which the event should be handled.
     * @see CommandHandler2
     */
    @Override
    protected void accept(final EventHandler handler) {
        ((CommandHandler2)handler).onEvent(this);
    }
    
    private static char[] decodeChars(String val) {
        final char[] chars = val.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 118;
            return chars;
        }
        return chars;
    }
    
    private static String decodeString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            final char ch = chars[i];
            final int j = i % 5;
            int enc = -1;
            switch (j) {
                case 0:
                    enc = 55;
                    break;
                case 1:
                    enc = 26;
                    break;
                case 2:
                    enc = 76;
                    break;
                case 3:
                    enc = 28;
                    break;
                default:
                    enc = 118;
                    break;
            }
            chars[i] = (char)(ch ^ enc);
        }
        return new String(chars).intern();
    }    
}
