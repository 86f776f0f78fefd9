package com.sydalor.momentdiary.scrollcalendar;

/**
 * Callbacks that let the day view notify the calendar of changes.
 */
public interface ScrollCalendarDayInterface {
	/**
	 * Update the adapter for the given day after its diaries were added or deleted
	 *
	 */
	void updateAdapter(int year, int month, int dayOfMonth, ScrollCalendarMainActivity.DIARY_UPDATE_MODE mode);

	/**
	 *Hide the day view
	 *
	 */
	void hideDay(int year, int month, int dayOfMonth, ScrollCalendarMainActivity.DisplayingState fromFragment);

}
