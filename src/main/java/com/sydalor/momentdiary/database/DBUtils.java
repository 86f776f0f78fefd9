package com.sydalor.momentdiary.database;

/**
 * Helpers shared by the database callers.
 */
public class DBUtils {

    /**
     * Sort order of the utc column. NONE adds no ORDER BY.
     */
    public enum Order {
        NONE, ASCEND, DESCEND;

        /**
         * ASCEND and DESCEND swap; NONE stays NONE.
         */
        public Order reverse() {
            switch (this) {
                case ASCEND:
                    return DESCEND;
                case DESCEND:
                    return ASCEND;
                default:
                    return NONE;
            }
        }
    }

    private DBUtils() {
    }
}
