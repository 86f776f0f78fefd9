/*
 * Joins two DiaryFilters into one SQL condition and one argument array. Each condition is put in
 * parentheses, so an OR inside either one cannot bind across the AND.
 */
package com.sydalor.momentdiary.diary;

import android.text.TextUtils;

/**
 * Both filters must match. A filter with an empty condition adds nothing.
 */
public class AndFilter implements DiaryFilter {

    private final DiaryFilter first;
    private final DiaryFilter second;

    public AndFilter(DiaryFilter first, DiaryFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public String getCondition() {
        String a = first.getCondition();
        String b = second.getCondition();
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    @Override
    public String[] getArgs() {
        String[] a = first.getArgs();
        String[] b = second.getArgs();
        // The arguments of first come before those of second, matching the order of the ? marks in
        // the joined condition.
        String[] args = new String[a.length + b.length];
        System.arraycopy(a, 0, args, 0, a.length);
        System.arraycopy(b, 0, args, a.length, b.length);
        return args;
    }
}
