package com.sydalor.momentdiary.database;

/**
 * Sort order of the older database API (DiaryDatabase, DatabaseHelper), by diary date.
 */
public enum SortOrder {
    ASCEND, DESCEND;

    DBUtils.Order toOrder() {
        return this == ASCEND ? DBUtils.Order.ASCEND : DBUtils.Order.DESCEND;
    }
}
