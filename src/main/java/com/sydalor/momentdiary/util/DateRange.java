package com.sydalor.momentdiary.util;

import com.sydalor.momentdiary.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The bounds of one day, as universal date-time texts ("yyyy-MM-dd'T'HH:mm:ssZ") for the old
 * search. The day comes from a link's "date" parameter, "yyyy-MM-dd" or "yyyyMMdd".
 */
public final class DateRange {

    private DateRange() {
    }

    /**
     * 00:00:00 of the day; the widest lower bound when the text is no date.
     */
    public static String startOf(String date) {
        Calendar cal = parse(date);
        if (cal == null) {
            return DateUtils.getDateTimeForUniversalUtc().format(DateUtils.getMinDate());
        }
        return DateUtils.getDateTimeForUniversal().format(cal.getTime());
    }

    /**
     * 23:59:59 of the day; the widest upper bound when the text is no date.
     */
    public static String endOf(String date) {
        Calendar cal = parse(date);
        if (cal == null) {
            return DateUtils.getDateTimeForUniversalUtc().format(DateUtils.getMaxDate());
        }
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return DateUtils.getDateTimeForUniversal().format(cal.getTime());
    }

    private static Calendar parse(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "yyyyMMdd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                Date day = format.parse(date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(day);
                return cal;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
