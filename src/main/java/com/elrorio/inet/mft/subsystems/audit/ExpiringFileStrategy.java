/*
 * Decides rotation for dated log files by reading the date back out of a file's name: a file
 * expires one day after the moment its name parses to.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class ExpiringFileStrategy extends DatedFileStrategy {

    private static final String PATTERN = decode(toChars(""));

    public ExpiringFileStrategy(final String aDirectory) {
        super(aDirectory);
    }

    /**
     * The name is parsed with PATTERN from its start, and any failure returns false, so a file
     * with an unparsable name is never rotated. For example, a name parsing to 10:00 on one day
     * makes this return true once the clock passes 10:00 the next day.
     */
    public boolean shouldRotate(final File aFile) {
        try {
            Calendar yesterday = GregorianCalendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat(PATTERN);
            Date date = format.parse(aFile.getName());
            yesterday.setTime(date);
            // yesterday now holds the expiry moment, so after compares the current time against
            // it.
            yesterday.add(Calendar.DAY_OF_YEAR, 1);
            Calendar today = GregorianCalendar.getInstance();
            return today.after(yesterday);
        } catch (Exception exp) {
            return false;
        }
    }

    // First pass of the string constant decoding: flips a single-char string.
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2)
            chars[0]  ^= '+';
        return chars;
    }

    // Second pass: XORs every char with a five-value rotating key.
    private static String decode(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            char c = chars[i];
            int r = 0;
            switch (i % 5) {
                case 0:
                    r = 'M';
                    break;
                case 1:
                    r = '+';
                    break;
                case 2:
                    r = '7';
                    break;
                case 3:
                    r = '2';
                    break;
                default:
                    r = '+';
            }
            c = (char) (c ^ r);
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
