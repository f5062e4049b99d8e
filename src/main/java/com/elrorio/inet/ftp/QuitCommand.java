/*
 * Builds a command that takes no arguments and belongs to a connection context, with a name
 * decoded once into a static field when the class loads. Its parameter string is empty. accept
 * passes the command to a TransferHandler2's onEvent, so the handler it is given must implement
 * TransferHandler2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class QuitCommand extends FtpCommand {

    /**
     * Decoded once during class initialisation and returned as is by getName for every instance.
     */
    private static final String name = decodeString(toXorChars(""));


    public QuitCommand(ConnectionContext2 context) {
        super(context);
    }


    @Override
    public String getName() {
        return QuitCommand.name;
    }

    @Override
    public String getParametersString() {
        // The empty string is returned instead of null, so the name and parameters can be joined
        // without a null check.
        return "";
    }

    /**
     * The unchecked cast throws ClassCastException for any handler that is not a TransferHandler2.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferHandler2) handler).onEvent(this);
    }

    /**
     * Only one-character inputs are changed; their char is XORed with the key that decodeString
     * uses when i % 5 is 4.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) chars[0] ^= (char) 99;

        return chars;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = input.length;

        // Each char is XORed in place with a key chosen from five values by position modulo 5.
        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            char current = chars[i];
            byte key = 0;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = (char) 15;
                    break;
                case 3:
                    key = (char) 105;
                    break;
                default:
                    key = 99;
            }

            target[i] = (char) (current ^ key);
        }

        String result = new String(chars);
        return result.intern();
    }

}
