/*
 * Month-view navigation commands: previous, current or next month, a given day, and a diary add or
 * delete for one date.
 */
package com.sydalor.momentdiary.scrollcalendar;

public interface ScrollCalendarJumpMonthInterface {
    void jumpToLastMonth();
    void jumpToCurrentMonth();
    void jumpToNextMonth();
    void jumpToSelectedDay(int year, int month, int date);
    void updateAdapter(int year, int month, int date, ScrollCalendarMainActivity.DIARY_UPDATE_MODE isDelete);
}
