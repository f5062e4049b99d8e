package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Fields of dates in the default time zone.
 */
public final class DateTools {

    private DateTools() {
    }

    /**
     * @return the hour of the day, 0 to 23
     */
    public static int getHour(Date date) {
        return get(date, Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the day of the month, 1 to 31
     */
    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the month, 0 (January) to 11
     */
    public static int getMonth(Date date) {
        // The month is zero-based: add 1 to show it.
        return get(date, Calendar.MONTH);
    }

    private static int get(Date date, int field) {
        // Each call uses a new Calendar in the default time zone, so calls share no state.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
