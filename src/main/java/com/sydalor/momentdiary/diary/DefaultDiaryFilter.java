/*
 * One shared filter with an empty condition and no arguments, so AndFilter returns the other
 * filter's condition unchanged.
 */
package com.sydalor.momentdiary.diary;

/**
 * No condition: every live diary.
 */
public class DefaultDiaryFilter implements DiaryFilter {

    public static final DefaultDiaryFilter INSTANCE = new DefaultDiaryFilter();

    private DefaultDiaryFilter() {
    }

    @Override
    public String getCondition() {
        return "";
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }
}
