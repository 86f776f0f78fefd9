/*
 * Callback a calendar view uses to report the date it shows and to ask the host to open one day.
 */
package com.sydalor.momentdiary.scrollcalendar;

public interface ScrollCalendarShowDay {
    void setCurrentDisplayingScreen(int year, int month, int day, ScrollCalendarMainActivity.DisplayingState state);
    void showDay(int year, int month, int day, ScrollCalendarMainActivity.DisplayingState state);
}
