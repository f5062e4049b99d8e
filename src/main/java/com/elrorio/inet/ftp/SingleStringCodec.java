package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SingleStringCodec implements Codec {

    /**
     * Workspace to hold instances of the encoded names this object uses.
     * This is keyed into by index maintained in this class.
     */
    private static final String[] encodedNames =

    { decodeString(stringToChars("")), decodeString(stringToChars("")),
            decodeString(stringToChars("")) };


    /**
     * Returns the name portion of the command.
     * 
     * @return the name of the command
     */
    public String getName() {
        return encodedNames[1];
    }


    /**
     * Returns the class this codec knows how to handle.
     * 
     * @return class reference
     */
    public Class getType() {
        return ReplyEvent.class;
    }


    /**
     * Returns the prefix part of the command name.
     * 
     * @return the prefix of the command
     */
    public String getPrefix() {
        return encodedNames[2];
    }


    /**
     * The command is never split across multiple lines.
     * 
     * @return false always
     */
    public boolean isMultiline() {
        return false;
    }


    /**
     * Write an instance of this codec's command type to the given stream.
     * 
     * @param command command to write
     * @param out output sink
     * @throws java.io.IOException
     */
    public void write(FtpCommand command, OutputStream out)
            throws IOException {

        // cast to command type
        ReplyEvent payload = (ReplyEvent) command;

        // write command name
        FtpTokenIO.writeToken(getName(), encodedNames[0], false, false, out);

        // write the text
        FtpTokenIO.writeToken(payload.getText(), encodedNames[0], false, true, out);
    }


    /**
     * Read an instance of this codec's command type from the given stream.
     * 
     * @param context connection abstraction
     * @param in input source to read from
     * @return new command reference
     * @throws java.io.IOException if communication error occurs.
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in)
            throws IOException {

        // read the command name token
        String token = FtpTokenIO.readToken(in, false, encodedNames[0]);

        // see if it is the right string
        if (! getName().equalsIgnoreCase(token)) {
            return null;
        }
        token = FtpTokenIO.readToken(in, true, encodedNames[0]);

        // the text is optional
        if (token == null) {
            token = "";
        }
        // return a new command
        return new ReplyEvent(context, token);
    }


    /*
    * Decoding of the obfuscated string constants
    */
    private static char[] stringToChars(String s) {
        char[] result = s.toCharArray();

        if (result.length < 2) {
            result[0] ^= 52;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 80;
                break;
                case 1:
                    chars[i] ^= 49;
                break;
                case 2:
                    chars[i] ^= 39;
                break;
                case 3:
                    chars[i] ^= 43;
                break;
                default:
                    chars[i] ^= 52;
                break;
            }
        }
        return new String(chars).intern();
    }
}
