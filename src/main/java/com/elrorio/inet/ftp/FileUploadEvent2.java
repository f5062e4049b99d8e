/*
 * FTP command that holds an argument and a label, both checked when it is built. Its name comes
 * from a constant built when the class loads. accept dispatches it to a DeleteEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FileUploadEvent2 extends FtpCommand {
    private final String argument;
    private final String label;
    /**
     * Computed once when the class loads and shared by every instance.
     */
    private static final String name = unscramble(xorChars(""));

    public FileUploadEvent2(ConnectionContext2 context, String argument, String label) {
        super(context);
        // Both strings are checked before they are stored, so the getters return only values that
        // passed Assert.isValidString.
        Assert.isValidString(argument);
        this.argument = argument;
        Assert.isValidString(label);
        this.label = label;
    }

    public String getArgument() {
        return argument;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Every instance returns the same shared name, so this command type is identified by class,
     * not by instance data.
     */
    public String getName() {
        return name;
    }

    /**
     * Unlike the other commands, this one builds no text from argument or label; they reach the
     * receiver only through the getters.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * The cast means only a DeleteEventHandler can receive this command; any other handler type
     * causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteEventHandler) handler).handle(this);
    }

    private static char[] xorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length < '\002') {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // Reverses the XOR scrambling of a string constant
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            int key;
            // The key is chosen by the character index mod five, so the five keys repeat across
            // the string.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }
}
