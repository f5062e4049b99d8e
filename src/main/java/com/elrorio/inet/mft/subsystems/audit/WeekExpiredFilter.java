/*
 * Decides rotation from the date written in a file's name: shouldRotate parses the name with
 * datePattern, adds one week, and reports true only when the current time is later. Unparsable
 * names are kept.
 */
package com.elrorio.inet.mft.subsystems.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Filter for expired files - file is considered to be expired when more than one week has passed since the date in its name
 */
public final class WeekExpiredFilter extends DatedFileStrategy {

    private static final String datePattern = decode(toChars(""));

    public WeekExpiredFilter(String dirPath) {
        super(dirPath);
    }

    public boolean shouldRotate(File file) {
        try {
            String fileName = file.getName();
            Calendar fileCalendar = GregorianCalendar.getInstance();
            // DateFormat.parse(String) reads from the start of the name and ignores trailing text.
            // A mismatch at the start throws ParseException, which the catch below absorbs.
            fileCalendar.setTime(new SimpleDateFormat(datePattern).parse(fileName));
            // Adding one WEEK_OF_YEAR moves the date seven days ahead and rolls into the next
            // month or year when needed.
            fileCalendar.add(Calendar.WEEK_OF_YEAR, 1);

            Calendar current = GregorianCalendar.getInstance();
            // The check is strict: a file named for some day at midnight becomes due only once the
            // same weekday a week later at midnight has passed.
            return current.after(fileCalendar);
        } catch (Exception e) {
            // Any failure while parsing the name yields false, so such files are never rotated by
            // this filter.
            return false;
        }
    }

    // Reverses the character masking applied to string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character's key is chosen by its index modulo 5, and the decoded String is
            // interned.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
