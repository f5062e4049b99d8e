/*
 * A command that carries a required String value and an optional Date. formatDate chooses one of
 * two public date patterns depending on whether the date falls on a whole second, and
 * TimedFileMessageCodec writes its output ahead of the value. Both patterns are assigned in the
 * static block at the end of the class, after labels has been filled. accept routes the message to
 * a TimedFileMessageHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Command carrying a value and an optional date.
 */
public final class TimedFileMessage extends FtpCommand {

    /**
     * Both patterns are final but are assigned only in the static block below, so they are set
     * before any instance exists.
     */
    public static final String wholeSecondPattern;
    public static final String millisPattern;

    private final String value;
    private final Date date;

    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * Creates new TimedFileMessage.
     *
     * @param value value to store as a parameter of this info
     */
    public TimedFileMessage(ConnectionContext2 context, String value, Date date) {
        super(context);
        Assert.isValidString(value);
        this.value  = value;
        // A null date is allowed and means no date is carried.
        this.date   = date;
    }

    public String getValue() {
        return value;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns null when there is no date; a new SimpleDateFormat is built on each call, so no
     * formatter is shared between threads.
     */
    public String formatDate() {
        if (date == null) {
            return null;
        }

        SimpleDateFormat format;
        // Chooses the pattern by the millisecond remainder: getTime() of 2000 leaves 0 and uses
        // wholeSecondPattern, while 1500 leaves 500 and uses millisPattern.
        if (date.getTime()%1000 == 0) {
            format = new SimpleDateFormat(wholeSecondPattern);
        } else {
            format = new SimpleDateFormat(millisPattern);
        }

        return format.format(date);
    }

    @Override
    public String getName() {
        return labels[0];
    }

    /**
     * Concatenates the Date itself through its toString rather than through formatDate, and a null
     * date appears as the text null.
     */
    @Override
    public String getParametersString() {
        return labels[2]+value+labels[1]+date;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TimedFileMessageHandler)handler).handleTimedFileMessage(this);
    }

    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x28);
        }
        return xorChars;
    }

    /**
     * Each char is XORed in place with a key that cycles over five values by index mod 5.
     */
    private static String xorDecode(char[] xor) {
        int length = xor.length;
        for (int i = 0; i < length; i++) {
            int off;
            switch (i % 5) {
                case 0:
                    off = 96;
                    break;
                case 1:
                    off = 93;
                    break;
                case 2:
                    off = 16;
                    break;
                case 3:
                    off = 80;
                    break;
                default:
                    off = 40;
                    break;
            }
            xor[i] = (char) (xor[i] ^ off);
        }
        return new String(xor).intern();
    }

    static {
        // Runs after the labels array initializer because static initializers execute in textual
        // order.
        millisPattern = xorDecode(toXorChars(""));
        wholeSecondPattern = xorDecode(toXorChars(""));
    }
}
