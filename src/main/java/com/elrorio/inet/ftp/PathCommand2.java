/*
 * Holds one required path for a command that belongs to a connection context. The name and the
 * text put before the path come from a static table decoded when the class loads.
 * getParametersString joins that text directly to the path. accept passes the command to an
 * ArgCommandVisitor's visit, so the handler it is given must implement ArgCommandVisitor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PathCommand2 extends FtpCommand {

    private final String path;


    public PathCommand2(ConnectionContext2 context, String path) {
        super(context);

        // The path is validated before it is stored, so every instance holds a path that passed
        // Assert.isValidString.
        Assert.isValidString(path);
        this.path = path;
    }


    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return PathCommand2.strings[0];
    }

    @Override
    public String getParametersString() {
        // No separator is inserted, so any spacing has to come from table entry 1 itself.
        return PathCommand2.strings[1] + path;
    }

    /**
     * The unchecked cast throws ClassCastException for any handler that is not an
     * ArgCommandVisitor.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ArgCommandVisitor) handler).visit(this);
    }

    public static final String PREFIX = "";
    public static final String SUFFIX = "";

    /**
     * Two entries decoded in order during class initialisation: index 0 is the name and index 1 is
     * the text before the path.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    /**
     * A one-character input is XORed here once before decodeString; inputs of two or more chars
     * pass through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 25;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // The key is chosen by i % 5, and the result is written back into the same array.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 25;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }


}
