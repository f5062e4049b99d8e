/*
 * Turns FTP control-connection replies into an immutable pair of a three-digit code and its text,
 * joining the lines of a multiline reply into one message. readFrom skips leading blank lines and
 * parses the code from the first line. When the fourth character is '-', it keeps reading until
 * the closing line with the same code, and the result can be written back with writeTo.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

public final class Response {

    /**
     * Positive, Preliminary Reply
     */
    public static final int POSITIVE_PRELIMINARY = 100;

    /**
     * Positive, Completion Reply
     */
    public static final int POSITIVE_COMPLETION = 200;

    /**
     * Positive, Intermediate Reply
     */
    public static final int POSITIVE_INTERMEDIATE = 300;

    /**
     * Negative, Transient Reply
     */
    public static final int NEGATIVE_TRANSIENT = 400;

    /**
     * Negative, Permanent Reply
     */
    public static final int NEGATIVE_PERMANENT = 500;

    /**
     * Three code digits plus the separator character, so the reply text starts at this index.
     */
    private static final int minimumLength = 4;

    private final int code;
    private final String message;

    public static Response readFrom(BufferedReader reader)
            throws IOException, FtpException {
        String firstLine = reader.readLine();
        // Only the first line is trimmed before the blank test; later lines are skipped only when
        // exactly empty, so a whitespace-only second line reaches parseCode.
        if (firstLine != null && firstLine.trim().equals("")) {
            firstLine = reader.readLine();
            while(firstLine != null && firstLine.equals("")) {
                firstLine = reader.readLine();
            }
        }
        // A null line here, at end of stream, makes parseCode throw FtpException.
        final int code = parseCode(firstLine);

        StringBuffer msg = new StringBuffer(extractText(firstLine));
        if (isMultiline(firstLine)) {
            readContinuation(reader, msg, code);
        }

        return new Response(code, msg.toString());
    }

    private static boolean isMultiline(String firstLine) {
        return firstLine.length() >= minimumLength &&
                firstLine.charAt(minimumLength - 1) == '-';
    }

    /**
     * Appends every non-empty line before the closing one whole, code prefix included, each after
     * the strings[0] separator. The closing line, e.g. "230 Done" for code 230, adds only "Done".
     * If the stream ends first, the text gathered so far is kept without error.
     */
    private static void readContinuation(BufferedReader reader,
                                         StringBuffer msg, int code) throws IOException {
        String continuationCode = code + " ";

        String line = null;
        for(line = reader.readLine(); line != null &&
                !line.startsWith(continuationCode); line = reader.readLine()) {
            if (line.length() > 0) {
                msg.append(strings[0]).append(line);
            }
        }

        String text = line != null ? extractText(line) : "";
        if (text.length() > 0) {
            msg.append(strings[0]).append(text);
        }
    }

    /**
     * For "200 OK" this gives "OK"; "200" and "200 " both give an empty string.
     */
    private static String extractText(String line) {
        return line.length() > minimumLength
                ? line.substring(minimumLength, line.length()) : "";
    }

    /**
     * Lines shorter than three characters raise strings[1]; otherwise the first three characters
     * must parse as an int, so "abc OK" raises strings[2].
     */
    private static int parseCode(String line) throws FtpException {
        if (line == null || line.length() < minimumLength - 1) {
            throw new FtpException(strings[1]);
        }
        try {
            return Integer.parseInt(line.substring(0, minimumLength - 1));
        } catch (Exception e) {
            throw new FtpException(strings[2]);
        }
    }

    /**
     * Initializes this instance with the specified data.
     */
    public Response(int newCode, String newMessage) {
        Assert.notNull(newMessage);

        code = newCode;
        message = newMessage;


    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns a string representation of this Response in the form of
     * {@code code + space + 'text'}.
     */
    @Override
    public String toString() {
        return code + " " + message;
    }

    /**
     * Uses the platform default charset and ends with the same strings[0] separator that joins
     * multiline text.
     */
    public void writeTo(OutputStream output) throws IOException {
        output.write(toString().getBytes());
        output.write(strings[0].getBytes());
    }

    /**
     * Equality and hashCode use the code alone, so two replies with different text are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Response)) {
            return false;
        }
        Response response = (Response) other;

        return (code == response.code);

    }
    @Override
    public int hashCode() {
        return code;
    }

    public boolean isNegative() {
        return code >= NEGATIVE_TRANSIENT;
    }

    /**
     * True for any code up to 120, e.g. 110 and 120, but false for 125 or 150.
     */
    public boolean isPreliminary() {
        return code <= 120;
    }
private static char[]xorChars(String p){char[]chars=p.toCharArray();if(chars.length<2)chars[0]^=6;return chars;}
private static String decodeString(char[]chars){int len=chars.length;for(int i=0;len>i;i++){chars[i]=(char)(chars[i]^(i%5==0?81:i%5==1?97:i%5==2?8:i%5==3?94:6));}return new String(chars).intern();}

    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
}
