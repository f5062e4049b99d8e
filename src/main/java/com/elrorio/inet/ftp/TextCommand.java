/*
 * Holds one required text for a command that belongs to a connection context. The name and the
 * text placed before it come from a static table decoded when the class loads. accept passes the
 * command to a TextCommandHandler's handle, so the handler it is given must implement that
 * interface.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextCommand extends FtpCommand {

    private final String text;


    public TextCommand(ConnectionContext2 context, String string) {
        super(context);

        // Assert.isValidString runs before the field is set, so no instance holds a text that this
        // check rejects.
        Assert.isValidString(string);
        text = string;
    }


    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return TextCommand.strings[0];
    }

    @Override
    public String getParametersString() {
        // Table entry 1 is joined directly to the text; this method adds no separator.
        return TextCommand.strings[1] + text;
    }

    /**
     * The unchecked cast throws ClassCastException for any handler that is not a
     * TextCommandHandler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TextCommandHandler) handler).handle(this);
    }

    /**
     * Two entries decoded in order during class initialisation: index 0 is the name and index 1 is
     * the text before the value.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * Only one-character inputs are changed; their char is XORed with the key that decodeString
     * uses when i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 20;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is XORed in place with a key chosen by i % 5.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = (char) 24;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 20;
            }

            target[i] = (char) (current ^ key);
        }

        // Interning lets equal decoded texts share one instance.
        String result = new String(chars);
        return result.intern();
    }

}
