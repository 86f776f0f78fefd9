package com.sydalor.momentdiary.scrollcalendar;

import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;

import java.util.Calendar;
import java.util.List;

/**
 * One calendar day, a row of the week view. The month is zero-based as in Calendar, and the diaries
 * are read from the database each time getDiaries is called.
 */
public class DayItem {

    private final int year;
    private final int month;
    private final int date;
    private final int dayInWeek;

    public DayItem(int year, int month, int date) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, date);
        // Calendar is lenient, so (2014, 0, 32) becomes February 1st.
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.date = c.get(Calendar.DAY_OF_MONTH);
        this.dayInWeek = c.get(Calendar.DAY_OF_WEEK);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDate() {
        return date;
    }

    public int getDayInMonth() {
        return date;
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday, 7 is Saturday.
     */
    public int getDayInWeek() {
        return dayInWeek;
    }

    /**
     * The diaries (group heads) dated on this day from 00:00:00 to 23:59:59, newest first as in the
     * day view.
     */
    public List<Diary> getDiaries() {
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.set(year, month, date, 0, 0, 0);
        from.set(Calendar.MILLISECOND, 0);
        to.set(year, month, date, 23, 59, 59);
        to.set(Calendar.MILLISECOND, 999);
        return DiaryBizLogic.getInstance().findDiaries(new TimeSpanDiaryFilter(from, to),
                DBUtils.Order.DESCEND, -1);
    }
}
