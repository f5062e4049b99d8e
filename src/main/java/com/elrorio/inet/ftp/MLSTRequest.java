/*
 * Sends one command for the configured filename and turns the second line of a positive reply into
 * an FtpFile through a shared MLSDParser. Callers set the filename first, since isValid stays
 * false until then, then call execute with an interpreter and read the result with getFile.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Allows a single entry to be retrieved from server.
 */
public final class MLSTRequest extends AbstractRequest {

    private static final String mlstPrefix;
    private static final String mlstCommand;

    /**
     * One parser instance is shared by every request.
     */
    private static final MLSDParser parser = new MLSDParser();

    private String filename;
    /**
     * Stays null until execute has parsed a reply.
     */
    private FtpFile file;


    static {
        mlstPrefix = charsToString(stringToChars(""));
        mlstCommand = charsToString(stringToChars(""));
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        Assert.notNull(filename);
        this.filename = filename;
    }

    public FtpFile getFile() {
        return file;
    }

    @Override
    public boolean isValid() {
        return filename != null;
    }

    @Override
    public void execute(ClientProtocolInterpreter interpreter) throws FtpException {
        Assert.notNull(interpreter);
        assertIsValid();

        // An empty filename sends mlstCommand alone; otherwise the filename is appended directly
        // to mlstPrefix.
        interpreter.sendCommand(filename.length() > 0 ? mlstPrefix + filename : mlstCommand);
        String reply = interpreter.receiveReply();

        // The reply must pass assertIsPositive before any line of it is parsed.
        assertIsPositive(reply);

        final BufferedReader reader = new BufferedReader(new StringReader(reply));
        try {
            // Only the second line of the reply is parsed; any exception from reading or parsing
            // is rethrown as an FtpException with the same message.
            reader.readLine(); // skip first line
            String line = reader.readLine();
            this.file = parser.parse(line);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Same scheme as the other helpers, but with 121 as the key for arrays shorter than two chars.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 121);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, then interns the result.
     */
    private static String charsToString(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) ((chars[i] ^ 0x6f));
                    break;
                case 1:
                    chars[i] = (char) ((chars[i] ^ 0x2d));
                    break;
                case 2:
                    chars[i] = (char) ((chars[i] ^ 0xb));
                    break;
                case 3:
                    chars[i] = (char) ((chars[i] ^ 0x4e));
                    break;
                default:
                    chars[i] = (char) ((chars[i] ^ 0x79));
            }
        }
        return (new String(chars)).intern();
    }
}
