/*
 * Encodes and decodes TimedFileMessage. write sends the name, then the formatted date only when
 * one is present, then the value. read takes the name, then one candidate time token, then the
 * rest of the line as the message. It then tries to parse the time token as a date; if that fails,
 * the token is put back in front of the message. This lets a message written without a date still
 * round-trip.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Codec for TimedFileMessage.
 *
 * @see TimedFileMessage
 */
public final class TimedFileMessageCodec implements Codec {

    /**
     * labels[2] is passed to FtpTokenIO throughout, labels[0] and labels[1] are the two date
     * patterns tried by parseDate, and labels[3] and labels[4] are the prefix and the name.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public String getName() {
        return labels[4];
    }

    public Class getType() {
        return TimedFileMessage.class;
    }

    public String getPrefix() {
        return labels[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        TimedFileMessage cmd = (TimedFileMessage) command;
        FtpTokenIO.writeToken(getName(), labels[2], false, false, out);
        String formattedTime = cmd.formatDate();
        // The date token is skipped when there is no date, so the reader cannot rely on a fixed
        // token count.
        if (formattedTime != null) {
            FtpTokenIO.writeToken(formattedTime, labels[2], false, true, out);
        }
        FtpTokenIO.writeToken(cmd.getValue(), labels[2], false, true, out);
    }

    /**
     * Tokens are consumed in a fixed order: the name, a time token read with false, then the
     * message read with true.
     */
    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        // read in command name
        String command = FtpTokenIO.readToken(in, false, labels[2]);
        if (!getName().equalsIgnoreCase(command)) {
            return null;
        }

        // read in time
        String time = FtpTokenIO.readToken(in, false, labels[2]);

        // read in data
        String message = FtpTokenIO.readToken(in, true, labels[2]);

        // When no message token follows, the time token itself becomes the value and no date is
        // set.
        if (message == null) {
            return new TimedFileMessage(context, time, null);
        }

        // get date
        if (time != null) {
            // For example, with time = abc and message = def, parsing fails, so the value becomes
            // abc def and the date stays null.
            Date timedFileNotice = parseDate(time);
            if (timedFileNotice == null) {
                // the first token is not a date, so it belongs to the message
                message = time+' '+message;
            }
            return new TimedFileMessage(context, message, timedFileNotice);
        }

        // Reached only when a message token was read but the time token was null.
        throw new IllegalArgumentException();
   }

   /**
    * Tries labels[0] first and then labels[1], returning null when neither parses.
    * DateFormat.parse(String) only needs the start of the text to match.
    */
   private Date parseDate(String time) {
       try {
           return new SimpleDateFormat(labels[0]).parse(time);
       } catch (ParseException e) {
           try {
               return new SimpleDateFormat(labels[1]).parse(time);
           } catch (ParseException e2) {
               return null;
           }
       }
   }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x61);
        }
        return xorChars;
    }

    /**
     * Each char is XORed with a key chosen by its index mod 5; for example, index 5 wraps back to
     * the first key.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 1;
                    break;
                case 1:
                    off = 93;
                    break;
                case 2:
                    off = 91;
                    break;
                case 3:
                    off = 105;
                    break;
                default:
                    off = 97;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }
}
