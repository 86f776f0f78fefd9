/*
 * Formats and parses date strings with SimpleDateFormat. Each shorter overload fills in
 * DEFAULT_PATTERN or Locale.US and passes the call on to the three-argument form of its kind.
 */
package com.zenvovan.keyboard.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * "kk" is hour-of-day from 1 to 24, so half past midnight formats as "24:30" rather than
     * "00:30".
     */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd kk:mm:ss";

    private DateUtil() {
    }

    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return format(date, pattern, Locale.US);
    }

    public static String format(Date date, Locale locale) {
        return format(date, DEFAULT_PATTERN, locale);
    }

    public static String format(Date date, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public static Date parse(String date) {
        return parse(date, DEFAULT_PATTERN);
    }

    public static Date parse(String date, String pattern) {
        return parse(date, pattern, Locale.US);
    }

    public static Date parse(String date, Locale locale) {
        return parse(date, DEFAULT_PATTERN, locale);
    }

    public static Date parse(String date, String pattern, Locale locale) {
        // Any exception raised while parsing is swallowed, so text that does not match the pattern
        // makes this return null instead of throwing. Callers must check for null.
        Date parsedDate = null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        try {
            parsedDate = format.parse(date);
        } catch (Exception e) {}
        return parsedDate;
    }
}
