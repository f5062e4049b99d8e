/*
 * A command holding one String argument that is validated and fixed at construction. The command
 * name and a prefix for the parameter string are computed once into labels when the class is
 * initialized. accept hands the command to a StringArgumentHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This is message to ftp server that has one string parameter.
 */
public final class StringArgumentMessage extends FtpCommand {

    private final String value;

    /**
     * labels[1] is the command name, and labels[0] is placed in front of the value in
     * getParametersString.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * Creates new StringArgumentMessage.
     *
     * @param value value to store as an argument of the command
     */
    public StringArgumentMessage(ConnectionContext2 context, String value) {
        super(context);
        // The value is checked before it is stored and never changes afterwards, because the field
        // is final.
        Assert.isValidString(value);
        this.value = value;
    }

    /**
     * Returns value of the command.
     *
     * @return value of the command
     */
    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    /**
     * Builds the result by plain concatenation, labels[0] followed by the value, with no escaping
     * of the value.
     */
    @Override
    public String getParametersString() {
        return labels[0]+value;
    }

    /**
     * The cast throws ClassCastException unless the handler implements StringArgumentHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StringArgumentHandler)handler).handle(this);
    }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x25);
        }
        return xorChars;
    }

    /**
     * Each char is XORed with a key picked by its index mod 5, and the result is interned.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 94;
                    break;
                case 1:
                    off = 82;
                    break;
                case 2:
                    off = 112;
                    break;
                case 3:
                    off = 16;
                    break;
                default:
                    off = 37;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
