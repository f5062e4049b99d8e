package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates, both ends included.
 */
public class DateRange extends Range {

    public DateRange(Date start, Date end) {
        super(start, end);
    }

    /**
     * @return the day (default time zone) that holds the date
     */
    public static DateRange getDay(Date date) {
        // Where a day starts depends on the default time zone.
        return of(date, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                Calendar.MILLISECOND);
    }

    /**
     * @return the month that holds the date
     */
    public static DateRange getMonth(Date date) {
        return of(date, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                Calendar.SECOND, Calendar.MILLISECOND);
    }

    /**
     * @return the year that holds the date
     */
    public static DateRange getYear(Date date) {
        return of(date, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
    }

    /**
     * @param unit the field that the range spans one of
     * @param smaller the smaller fields, set to their least value for the start of the range
     */
    private static DateRange of(Date date, int unit, int... smaller) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        for (int field : smaller) {
            // The minimum is taken from the date's own calendar, not a fixed 0 or 1.
            calendar.set(field, calendar.getActualMinimum(field));
        }
        Date start = calendar.getTime();
        // Calendar.add rolls over into the larger fields, so December plus one month is January of
        // the next year.
        calendar.add(unit, 1);
        // The end is one millisecond before the next unit starts, so it falls inside the range.
        // For example, one day spans 00:00:00.000 to 23:59:59.999.
        return new DateRange(start, new Date(calendar.getTimeInMillis() - 1));
    }
}
