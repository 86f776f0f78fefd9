package com.sydalor.momentdiary.diary;

/**
 * Diaries with a picture attached (categories 1 to 3).
 */
public class AttachedImageDiaryFilter implements DiaryFilter {

    @Override
    public String getCondition() {
        return "category IN (1, 2, 3)";
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }
}
