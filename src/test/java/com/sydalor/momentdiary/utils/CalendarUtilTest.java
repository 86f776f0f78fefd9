/*
 * Checks the Japanese holiday rule on listed dates, and that the month grid colours days red
 * exactly when that rule or Sunday says so. The holiday check depends on the default locale, so
 * each test sets it and the After method restores the one captured when the test object was built.
 * The grid test walks every day of 2015 through the adapter's position for that day.
 */
package com.sydalor.momentdiary.utils;

import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.scrollcalendar.monthview.CalendarAdapter;
import com.sydalor.momentdiary.scrollcalendar.monthview.CalendarMathTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Takes a one-based month and converts it to Calendar's zero-based field; the time of day
	 * stays that of now.
	 */
	private static Calendar day(int year, int month, int date) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, date);
		return c;
	}

	@Test
	public void japaneseHolidaysFixedMovingSubstituteAndBetweenTwoHolidays() {
		Locale.setDefault(Locale.JAPAN);
		// The dates cover fixed days, Monday holidays, substitute days such as 2024-2-12 after a
		// Sunday, and 2015-9-22, which falls between two holidays.
		int[][] holidays = {{2024, 1, 1}, {2024, 1, 8}, {2024, 2, 11}, {2024, 2, 12}, {2024, 3, 20}, {2024, 4, 29},
				{2024, 5, 3}, {2024, 5, 4}, {2024, 5, 5}, {2024, 5, 6}, {2025, 5, 6}, {2024, 7, 15}, {2024, 9, 16},
				{2024, 9, 22}, {2024, 9, 23}, {2015, 9, 22}, {2024, 10, 14}, {2024, 11, 3}, {2024, 11, 4},
				{2024, 11, 23}, {2024, 12, 23}};
		for (int[] h : holidays) {
			// The date is the assertion message, so a failure names the day that was wrong.
			assertEquals(h[0] + "-" + h[1] + "-" + h[2], true, CalendarUtil.isJapaneseHoliday(day(h[0], h[1], h[2]), true));
		}
		// Each workday lies next to or near a listed holiday, so an off-by-one in any rule shows
		// up; 2027-5-6 is the May 6 that is no holiday that year.
		int[][] workdays = {{2024, 1, 2}, {2024, 1, 15}, {2024, 2, 13}, {2024, 3, 21}, {2024, 5, 7}, {2027, 5, 6},
				{2024, 7, 8}, {2024, 9, 24}, {2024, 10, 7}, {2024, 12, 24}, {2024, 6, 10}};
		for (int[] w : workdays) {
			assertEquals(w[0] + "-" + w[1] + "-" + w[2], false, CalendarUtil.isJapaneseHoliday(day(w[0], w[1], w[2]), true));
		}
		// Outside Japan no day is a holiday.
		Locale.setDefault(Locale.US);
		assertFalse(CalendarUtil.isJapaneseHoliday(day(2024, 1, 1), true));
	}

	@Test
	public void monthGridColoursTheSameHolidaysAsTheWeekList() {
		Locale.setDefault(Locale.JAPAN);
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		min.set(1900, 0, 1, 0, 0, 0);
		max.set(2100, 11, 31, 59, 59, 59);
		CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(), min, max);
		CalendarMathTools tools = new CalendarMathTools(min, max);
		GridView grid = new GridView(RuntimeEnvironment.getApplication());
		// Every day of 2015 is checked, including 2015-9-22, against the same rule the week list
		// uses.
		for (Calendar c = day(2015, 1, 1); c.before(day(2016, 1, 1)); c.add(Calendar.DAY_OF_MONTH, 1)) {
			// The adapter's view for the position computed from the date must show that date's
			// colour; a wrong position mapping also fails the comparison.
			TextView date = adapter.getView(tools.newGetPositionFromCaledar(c), null, grid).findViewById(R.id.dateTextView);
			boolean red = c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || CalendarUtil.isJapaneseHoliday(c, true);
			assertEquals(c.getTime().toString(), red, date.getCurrentTextColor() == Color.RED);
		}
	}
}
