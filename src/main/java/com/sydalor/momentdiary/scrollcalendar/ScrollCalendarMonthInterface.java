package com.sydalor.momentdiary.scrollcalendar;

/**
 *
 *         This interface provide the method to display the appropriate day in
 *         the embedded view.
 **/
public interface ScrollCalendarMonthInterface {

    /**
     * @param year      : int value represent the year.
     * @param month     : int value represent the month.
     * @param day       : int value represent the day.
     */
    public void showDay(final int year,final int month, final int day);

}
