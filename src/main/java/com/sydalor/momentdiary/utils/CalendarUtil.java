package com.sydalor.momentdiary.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * The Japanese holiday test shared by the scroll calendar adapters (the same rules as the private
 * copy in scrollcalendar.month_view.CalendarAdapter).
 */
public final class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * Only answers true under Locale.JAPAN. isFirstCall is true for callers; the checks of the
     * neighbouring days pass false, so the day-between-two-holidays check never recurses further.
     */
    public static boolean isJapaneseHoliday(Calendar cell, boolean isFirstCall) {
        if (!Locale.getDefault().equals(Locale.JAPAN)) {
            return false;
        }
        int year = cell.get(Calendar.YEAR);
        int month = cell.get(Calendar.MONTH) + 1;
        int day = cell.get(Calendar.DATE);
        // Ordinal of the weekday in the month: days 8-14 give 2, so week 2 on a Monday is the
        // second Monday.
        int week = (day - 1) / 7 + 1;
        int dayOfWeek = cell.get(Calendar.DAY_OF_WEEK);
        if (month == 1 && day == 1) // 元日
            return true;
        if (month == 1 && week == 2 && dayOfWeek == Calendar.MONDAY) // 成人の日
            return true;
        if (month == 2 && day == 11) // 建国記念の日
            return true;
        if (month == 3) { // 春分の日
            double value = 21.4471 + 0.242377 * (year - 1900) - Math.floor((year - 1900) / 4D);
            if (day == (int) Math.floor(value))
                return true;
        }
        if (month == 4 && day == 29) // 昭和の日
            return true;
        if (month == 5) {
            if (day == 3 || day == 4 || day == 5) // 憲法記念日、みどりの日、こどもの日
                return true;
            if (day == 6 && (dayOfWeek == Calendar.TUESDAY || dayOfWeek == Calendar.WEDNESDAY)) // 振替休日
                return true;
        }
        if (month == 7 && week == 3 && dayOfWeek == Calendar.MONDAY) // 海の日
            return true;
        if (month == 9) {
            if (week == 3 && dayOfWeek == Calendar.MONDAY) // 敬老の日
                return true;
            double value = 23.8896 + 0.242032 * (year - 1900) - Math.floor((year - 1900) / 4D);
            if (day == (int) Math.floor(value)) // 秋分の日
                return true;
        }
        if (month == 10 && week == 2 && dayOfWeek == Calendar.MONDAY) // 体育の日
            return true;
        if (month == 11 && (day == 3 || day == 23)) // 文化の日、勤労感謝の日
            return true;
        if (month == 12 && day == 23) // 天皇誕生日
            return true;

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(year, cell.get(Calendar.MONTH), day);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (dayOfWeek == Calendar.MONDAY && isJapaneseHoliday(yesterday, false)) // 振替休日
            return true;

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(year, cell.get(Calendar.MONTH), day);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return isFirstCall && isJapaneseHoliday(yesterday, false) && isJapaneseHoliday(tomorrow, false); // 国民の休日
    }
}
