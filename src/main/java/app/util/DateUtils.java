/*
 * getDaysBetween truncates both instants to local midnight with startOfDay, subtracts them and
 * divides by a 24-hour day.
 */
package app.util;

import java.util.Calendar;

/**
 * Date arithmetic on calendar days in the default time zone.
 */
public class DateUtils {
    /**
     * A nominal day; days around a daylight saving change run an hour longer or shorter than this.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from the date of fromMillis to the date of toMillis: 0 on the same day,
     * 1 for yesterday 23:59 to today 00:01, negative when toMillis lies on an earlier day.
     */
    public static long getDaysBetween(long fromMillis, long toMillis) {
        // Rounding absorbs the hour a daylight saving change adds to or takes from a day.
        return Math.round((startOfDay(toMillis) - startOfDay(fromMillis)) / (double) DAY_MILLIS);
    }

    /**
     * Example: 15:42:10.500 maps to 00:00:00.000 of the same day in the default time zone. A new
     * Calendar per call keeps the method free of shared state.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
