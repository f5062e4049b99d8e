/*
 * Represents one FTP command that carries a single argument from the client and is bound to the
 * connection it arrived on. Its name, and the text placed before the argument, come from a static
 * table built once at class load by running each stored string through decodeChars and then
 * decodeString. getParametersString joins that prefix to the argument. accept double-dispatches
 * the command to a CommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * FTP command that takes a single argument.
 */
public final class ArgumentCommand extends FtpCommand {

    /**
     * Set once in the constructor after Assert.isValidString accepts it. getParametersString
     * appends it unchanged.
     */
    private final String argument;

    public static final String TYPE_NAME;
    public static final String SYNTAX;

    /**
     * Index 0 is the command name returned by getName. Index 1 is the text placed before the
     * argument in getParametersString.
     */
    private static final String [] strings;

    static {
        // The array is filled locally and assigned to strings only after both entries are decoded.
        String[] decodedStrings = new String[2];
        TYPE_NAME = decodeString(decodeChars(""));
        SYNTAX = decodeString(decodeChars(""));
        decodedStrings[0] = decodeString(decodeChars(""));
        decodedStrings[1] = decodeString(decodeChars(""));
        strings = decodedStrings;
    }

    /**
     * Create an instance of ArgumentCommand.
     * 
     * @param connection
     *            the connection imposing the need for this command.
     * @param argument
     *            the argument the client sent; not null.
     */
    public ArgumentCommand(ConnectionContext2 connection, String argument) {
        super(connection);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    /**
     * Retrieve the argument the client passed with this command.
     * 
     * @return the argument; not null.
     */
    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // No separator is added here, so any spacing between prefix and argument must already be
        // part of strings[1].
        return strings[1] + argument;
    }

    /**
     * The visitor is cast to CommandHandler, so any other kind of EventHandler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler visitor) {
        ((CommandHandler) visitor).visit(this);
    }

    /**
     * Converts the text to a char array. When the text has fewer than two characters, its first
     * character is XORed once more before decodeString processes it.
     */
    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x4e;
        }
        return decoded;
    }

    /**
     * Works in place on the array: each character is XORed with one of five fixed values chosen by
     * its index modulo 5, so indexes 0, 5 and 10 share a value. The result is interned, so every
     * caller sees the same String instance.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 4:
                    ch ^= 0x4e;
                    break;
                case 3:
                    ch ^= 0x73;
                    break;
                case 2:
                    ch ^= 0x44;
                    break;
                case 1:
                    ch ^= 0x4d;
                    break;
                case 0:
                    ch ^= 0x7e;
                    break;
                default:
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
