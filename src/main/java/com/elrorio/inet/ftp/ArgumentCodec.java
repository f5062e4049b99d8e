package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec class for handling ValidatedArgCommand instances.
 */

public final class ArgumentCodec implements Codec {

    // command constants
    private static final String[] encodedNames = { decodeString(stringToChars("")),
            decodeString(stringToChars("")), decodeString(stringToChars("")) };

    /*
     * Returns the name portion of the command.
     * @return the name of the command
     */
    public String getName() {
        return encodedNames[0];
    }

    /**
     * Returns the class this codec knows how to handle
     * @return class reference
     */
    public Class getType() {
        return ValidatedArgCommand.class;
    }

    /*
     * Returns the prefix part of the command name.
     * @return the prefix of the command
     */
    public String getPrefix() {
        return encodedNames[2];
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
        ValidatedArgCommand pathName = (ValidatedArgCommand) command;

        FtpTokenIO.writeToken(getName(), encodedNames[1], false, false, out);
        FtpTokenIO.writeToken(pathName.getText(), encodedNames[1], false, true, out);
    }

    /**
     * Read a ValidatedArgCommand instance from the given stream.
     * @param context connection abstraction
     * @param in input source to read from
     * @return new command reference or null if missing the name tag
     * @throws IOException
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in)
        throws IOException {
        // first read the name token to verify we're targeted
        String token = FtpTokenIO.readToken(in, false, encodedNames[1]);

        if (! getName().equalsIgnoreCase(token)) {
            return null;
        }
        // then read the argument
        token = FtpTokenIO.readToken(in, true, encodedNames[1]);

        // and return it wrapped in a new command instance
        return new ValidatedArgCommand(context, token);
    }


    /*
     * Decoding of the obfuscated string constants
     */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 83;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 8;
                break;
                case 1:
                    chars[i] ^= 119;
                break;
                case 2:
                    chars[i] ^= 110;
                break;
                case 3:
                    chars[i] ^= 74;
                break;
                default:
                    chars[i] ^= 83;
                break;
            }
        }
        return new String(chars).intern();
    }
}
