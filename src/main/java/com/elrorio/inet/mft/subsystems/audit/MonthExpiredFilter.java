/*
 * Decides rotation from the date written in a file's name, not from its timestamps. shouldRotate
 * parses the name with datePattern, moves that moment one calendar month forward, and reports true
 * only when the current time is later. A name that cannot be parsed means the file is kept.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Filter for expired files - file is considered to be expired when more than one month has passed since the date in its name
 */
public final class MonthExpiredFilter extends DatedFileStrategy {

    private static final String datePattern = decode(toChars(""));

    public MonthExpiredFilter(String dirPath) {
        super(dirPath);
    }

    public boolean shouldRotate(File file) {
        try {
            String fileName = file.getName();
            Calendar fileCalendar = GregorianCalendar.getInstance();
            // DateFormat.parse(String) reads from the start of the name and ignores trailing text
            // such as an extension. It throws ParseException when the start does not match the
            // pattern.
            fileCalendar.setTime(new SimpleDateFormat(datePattern).parse(fileName));
            // Calendar.add clamps the day, so a name that parses to the 31st of a month moves to
            // the last day of a shorter following month.
            fileCalendar.add(Calendar.MONTH, 1);

            Calendar current = GregorianCalendar.getInstance();
            // The check is strict: a file named for the 10th at midnight becomes due only after
            // the 10th of the next month at midnight has passed.
            return current.after(fileCalendar);
        } catch (Exception e) {
            // Any failure while parsing the name results in false, so such files are never rotated
            // by this filter.
            return false;
        }
    }

    // Reverses the character masking applied to string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's key is chosen by its index modulo 5, and the result is interned.
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
