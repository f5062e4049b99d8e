/*
 * Formats each record through one template. The template is filled with the current time, the
 * level's localized name, the formatted message and, when the record carries a throwable, its
 * stack trace text; otherwise an empty string takes that place.
 */
package com.elrorio.util.log;

import com.elrorio.util.ExceptionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SimpleFormatter extends Formatter {

    public String format(LogRecord record) {
        int formatCount = LogManagerTools.formatCount;
        // Calendar.getInstance() gives the time at which formatting happens, not the record's own
        // timestamp, so a record formatted late is stamped late.
        String s = String.format(TEMPLATE, Calendar.getInstance(),
                record.getLevel().getLocalizedName(), formatMessage(record),
                    record.getThrown() != null ? ExceptionTools.stackTrace(record.getThrown()) : "");
        if (formatCount != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return s;
    }

    private static final String TEMPLATE = decodeString(toXorChars(""));
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ '\t');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= i % 5 == 0 ? 37:i %5 == 1 ? 5:i %5 == 2 ? 70:i %5 == 3 ? 15:9;
        }
        return new String(buf).intern();
    }
}
