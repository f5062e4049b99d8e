package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles instances of UpperCaseCommand, a command carrying two
 * string parameters.
 */

public final class PairArgumentCodec implements Codec {

    // command constants
    private static final String[] encodedNames = { decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")) };

    /*
     * Returns the name portion of the command.
     * @return the name of the command
     */
    public String getName() {
        return encodedNames[2];
    }

    /**
     * Returns the class this codec knows how to handle
     * @return class reference
     */
    public Class getType() {
        return UpperCaseCommand.class;
    }

    /*
     * Returns the prefix part of the command name.
     * @return the prefix of the command
     */
    public String getPrefix() {
        return encodedNames[1];
    }

    /*
     * Returns true if the command can be split across multiple lines.
     * @return true if can be split
     */
    public boolean isMultiline() {
        return false;
    }

    /**
     * Write an instance of this codec's command type to the given stream.
     * @param command command to write
     * @param out output sink
     * @throws IOException
     */
    public void write(FtpCommand command, OutputStream out)
        throws IOException {
        // cast to base type
        UpperCaseCommand pairedStrings = (UpperCaseCommand) command;

        FtpTokenIO.writeToken(getName(), encodedNames[0], false, false, out);

        // write the first string param
        FtpTokenIO.writeToken(pairedStrings.getUpperCaseValue(), encodedNames[0], false, true, out);

        // write the second string param
        FtpTokenIO.writeToken(pairedStrings.getValue(), encodedNames[0], false, true, out);
    }

    /**
     * Read an UpperCaseCommand instance from the given stream.
     * @param context connection abstraction
     * @param in input source to read from
     * @return new command reference or null if missing the name tag
     * @throws IOException
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in)
        throws IOException {

        String token = FtpTokenIO.readToken(in, false, encodedNames[0]);

        if (! getName().equalsIgnoreCase(token)) {
            return null;
        }
        // it must be, so now read the two strings that form the content of
        // the command.


        // the first string
        String criteria = FtpTokenIO.readToken(in, false, encodedNames[0]);

        // the second string, which may be missing
        String wildcard = FtpTokenIO.readToken(in, false, encodedNames[0]);

        // return a new command filled with the two strings.
        return new UpperCaseCommand(context, criteria, wildcard != null ? wildcard : "");
    }


    /*
     * Decoding of the obfuscated string constants
     */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 53;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 60;
                break;
                case 1:
                    chars[i] ^= 76;
                break;
                case 2:
                    chars[i] ^= 61;
                break;
                case 3:
                    chars[i] ^= 74;
                break;
                default:
                    chars[i] ^= 53;
                break;
            }
        }
        return new String(chars).intern();
    }
}
