/*
 * Formats a date in syslog style: the English short month name, a space-padded day, then
 * zero-padded hours, minutes and seconds from the inherited calendar field. For example, day 5 at
 * 9:03:07 becomes " 5 09:03:07" after the month name. Parsing is not implemented.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.event.AbstractEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date Formatter for Syslog messages, which outputs dates in 'MMM d HH:mm:ss' format with the day padded by a space.
 * Parsing is not supported.
 */
class SyslogDateFormat extends DateFormat {

    private String[] shortMonths;

    public SyslogDateFormat() {
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        shortMonths = symbols.getShortMonths();
        // Calendar.getInstance uses the default time zone and locale, so output is local time.
        // Every format call mutates this one shared calendar, so concurrent use of a single
        // instance can mix up fields.
        setCalendar(Calendar.getInstance());
    }

    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition position) {
        int localFlip = LocalFlagHolder.flag;
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, which matches the index order of the DateFormatSymbols
        // short month array.
        buffer.append(shortMonths[calendar.get(Calendar.MONTH)]).append(' ');
        appendPadded(calendar.get(Calendar.DAY_OF_MONTH), ' ', buffer).append(' ');
        appendPadded(calendar.get(Calendar.HOUR_OF_DAY), '0', buffer).append(':');
        appendPadded(calendar.get(Calendar.MINUTE), '0', buffer).append(':');
        appendPadded(calendar.get(Calendar.SECOND), '0', buffer);
        // When LocalFlagHolder.flag was nonzero at the start of the call, each format call toggles
        // the static AbstractEvent.flipped.
        if (localFlip != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return buffer;
    }

    private StringBuffer appendPadded(int val, char ch, StringBuffer buffer) {
        // Only values below 10 get the pad character, so day, hour, minute and second always take
        // exactly two characters: 5 becomes " 5" with a space pad or "05" with a zero pad.
        if (val < 10) {
            buffer.append(ch);
        }
        return buffer.append(val);
    }

    @Override
    public Date parse(String dateString, ParsePosition parsePosition) {
        // Returning null makes the inherited DateFormat.parse(String) throw ParseException.
        return null;
    }
}
