/*
 * Week-view navigation commands: step to the previous, current or next week.
 */
package com.sydalor.momentdiary.scrollcalendar;

public interface ScrollCalendarJumpWeekInterface {
    void jumpToLastWeek();
    void jumpToCurrentWeek();
    void jumpToNextWeek();
}
