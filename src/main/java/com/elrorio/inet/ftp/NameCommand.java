/*
 * Represents a command that carries one required string value and belongs to a connection context.
 * Its name and the text placed before the value come from a static table filled when the class
 * loads. accept casts the handler to NameCommandHandler before calling it, so any other handler
 * type fails with a ClassCastException.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NameCommand extends FtpCommand {

    private final String value;

    public NameCommand(ConnectionContext2 context, String value) {
        super(context);

        // Assert.isValidString runs before the field is assigned, so no instance is ever built
        // with a value that this check rejects.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return NameCommand.strings[0];
    }

    @Override
    public String getParametersString() {
        // The second table entry is joined straight to the value; no separator is added between
        // them here.
        return NameCommand.strings[1] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NameCommandHandler) handler).handle(this);
    }

    /**
     * The entries are built once, in order, when the class is initialised; index 0 serves getName
     * and index 1 serves getParametersString.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * A one-character input has its char XORed once here before decodeString runs over it; longer
     * inputs are returned unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 59;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is XORed in place with a key picked by its position modulo 5, so positions 0
        // and 5 share a key.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 59;
            }

            target[i] = (char) (current ^ key);
        }

        // Interning lets equal decoded texts share one String instance.
        String result = new String(chars);
        return result.intern();
    }
}
