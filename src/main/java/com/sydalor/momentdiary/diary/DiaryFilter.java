package com.sydalor.momentdiary.diary;

/**
 * A WHERE condition on core_records with its ? arguments, in placeholder order. An empty condition
 * selects every row.
 */
public interface DiaryFilter {

    String getCondition();

    String[] getArgs();
}
