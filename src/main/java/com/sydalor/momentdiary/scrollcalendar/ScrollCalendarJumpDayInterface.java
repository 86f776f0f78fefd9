package com.sydalor.momentdiary.scrollcalendar;

/**
 * Implemented by views that can move to another day.
 */
public interface ScrollCalendarJumpDayInterface {
	/**
	 *Bring the display from current day to the next day
	 *
	 */
	void jumpToNextDay();

	/**
	 *Bring the display from current day to the previous day
	 *
	 */
	void jumpToPreviousDay();

	/**
	 *Bring the display from current day to today
	 *
	 */
	void jumpToToday();
}
