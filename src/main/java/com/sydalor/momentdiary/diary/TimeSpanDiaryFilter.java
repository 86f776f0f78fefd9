/*
 * Builds a utc range condition whose placeholders and arguments always line up: getCondition and
 * getArgs test the same two bounds in the same from-then-to order, and each bound is passed as its
 * milliseconds since the epoch.
 */
package com.sydalor.momentdiary.diary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Diaries whose utc lies between from and to, both included. A null bound leaves that side open.
 */
public class TimeSpanDiaryFilter implements DiaryFilter {

    private final Date from;
    private final Date to;

    public TimeSpanDiaryFilter(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public TimeSpanDiaryFilter(Calendar from, Calendar to) {
        this(from == null ? null : from.getTime(), to == null ? null : to.getTime());
    }

    @Override
    public String getCondition() {
        if (from != null && to != null) {
            return "utc >= ? AND utc <= ?";
        } else if (from != null) {
            return "utc >= ?";
        } else if (to != null) {
            return "utc <= ?";
        }
        return "";
    }

    @Override
    public String[] getArgs() {
        // Example: with only from set, at 1000 ms, the condition is "utc >= ?" and the args are
        // {"1000"}. With no bound set, the condition is empty and the array is empty.
        List<String> args = new ArrayList<>(2);
        if (from != null) {
            args.add(String.valueOf(from.getTime()));
        }
        if (to != null) {
            args.add(String.valueOf(to.getTime()));
        }
        return args.toArray(new String[0]);
    }
}
