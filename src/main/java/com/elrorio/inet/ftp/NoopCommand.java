/*
 * Builds a command that takes no arguments and belongs to a connection context. Its name is
 * decoded once into a static field when the class loads. Its parameter string is empty, and accept
 * passes the command to an ObjectCommandVisitor's visit, so the handler it is given must implement
 * that interface.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class NoopCommand extends FtpCommand {

    /**
     * Decoded once during class initialisation and shared by every instance, so getName does no
     * work per call.
     */
    private static final String name = decodeString(toXorChars(""));


    public NoopCommand(ConnectionContext2 context) {
        super(context);
    }


    @Override
    public String getName() {
        return NoopCommand.name;
    }

    @Override
    public String getParametersString() {
        // The empty string is returned rather than null, so callers can join name and parameters
        // without checking for null.
        return "";
    }

    /**
     * The unchecked cast throws ClassCastException for any handler that is not an
     * ObjectCommandVisitor.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ObjectCommandVisitor) handler).visit(this);
    }

    /**
     * Only a one-character input is changed here; its single char is XORed with the key
     * decodeString uses when i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 17;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is replaced by itself XOR a key chosen from five values by position modulo 5.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 17;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }


}
