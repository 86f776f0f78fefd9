/*
 * Small string helpers: a null-or-empty test, a 0-based Calendar month mapped to a zero-padded
 * icon drawable name, and a Calendar day-of-week constant mapped to its short-name string resource
 * id.
 */
package com.sydalor.momentdiary.utils;

import com.sydalor.momentdiary.R;

import java.util.Calendar;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean nullOrEmpty(String s) {
        // Only null and the zero-length string count; whitespace-only text is not empty.
        return s == null || s.isEmpty();
    }

    /**
     * The drawable name of the month icon ("cc_01" … "cc_12") for a 0-based Calendar month, or
     * null outside 0..11.
     */
    public static String getMonthIconName(int month) {
        if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the default locale is; Calendar.MARCH (2)
        // becomes 3, giving "cc_03".
        return String.format(java.util.Locale.US, "cc_%02d", month + 1);
    }

    /**
     * The short name string of a Calendar.DAY_OF_WEEK value (1 = Sunday … 7 = Saturday).
     */
    public static int getDayOfWeekStringId(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return R.string.common_date_sun;
            case Calendar.MONDAY:
                return R.string.common_date_mon;
            case Calendar.TUESDAY:
                return R.string.common_date_tue;
            case Calendar.WEDNESDAY:
                return R.string.common_date_wed;
            case Calendar.THURSDAY:
                return R.string.common_date_thu;
            case Calendar.FRIDAY:
                return R.string.common_date_fri;
            case Calendar.SATURDAY:
                return R.string.common_date_sat;
            default:
                // Any value outside 1..7 fails here rather than returning an unrelated resource
                // id.
                throw new IllegalArgumentException("day of week: " + dayOfWeek);
        }
    }
}
