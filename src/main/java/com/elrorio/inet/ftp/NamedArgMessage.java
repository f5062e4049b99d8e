/*
 * FTP command that holds a label and an argument, which must not be null. Its parameter text is
 * built as a fixed prefix, the argument, a fixed middle part and then the label. The argument
 * comes before the label, although the constructor takes the label first. accept dispatches it
 * through RenameEventHandler.handle13.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedArgMessage extends FtpCommand {
    private final String argument;
    private final String label;
    /**
     * Index 0 is the command name, index 1 comes before the argument and index 2 sits between the
     * argument and the label.
     */
    private static final String strings[] = {
        unscramble(xorChars("")), unscramble(xorChars("")), 
        unscramble(xorChars(""))
    };

    /**
     * The parameter order is label, then argument; swapping them at a call site still compiles but
     * reverses the output text.
     */
    public NamedArgMessage(ConnectionContext2 context, String label, String argument) {
        super(context);
        // Null checks mean getParametersString never concatenates the literal text null.
        Assert.notNull(argument);
        this.argument = argument;
        Assert.notNull(label);
        this.label = label;
    }

    /**
     * Supplies a fixed argument, so callers that have only a label can build the command.
     */
    public NamedArgMessage(ConnectionContext2 context, String label) {
        this(context, label,"");
    }

    public String getArgument() {
        return argument;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + argument + strings[2] + label;
    }

    /**
     * The handler must implement RenameEventHandler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RenameEventHandler) handler).handle13(this);
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002') {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
