/*
 * Walks every day from 1 January 1901 to 31 December 2100 through CalendarMathTools and checks
 * three things: each day maps to a position and back to the same date; positions sit in weekday
 * columns; and each month's days follow on consecutively, after a seven-cell title row that maps
 * to null. Finally it checks that a CalendarAdapter built with the same bounds has exactly as many
 * cells as the last day's position plus one.
 */
package com.sydalor.momentdiary.scrollcalendar.monthview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CalendarMathToolsTest {

	@Test
	public void everyDayFrom1901To2100HasItsOwnCellInItsWeekdayColumnAfterAMonthTitleRow() {
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		min.set(1900, 0, 1, 0, 0, 0);
		max.set(2100, 11, 31, 59, 59, 59);
		CalendarMathTools tools = new CalendarMathTools(min, max);
		// Only year, month and day are set; each step then adds one day.
		Calendar day = Calendar.getInstance();
		day.set(1901, Calendar.JANUARY, 1);
		Calendar end = Calendar.getInstance();
		end.set(2100, Calendar.DECEMBER, 31);
		int previous = -1;
		for (; !day.after(end); day.add(Calendar.DAY_OF_MONTH, 1)) {
			int position = tools.newGetPositionFromCaledar(day);
			String name = day.getTime().toString();
			Calendar cell = tools.newGetCalendarFromPosition(position);
			// Dates are compared as one integer with a zero-based month, so 5 March 2025 becomes
			// 20250205 on both sides.
			assertEquals(name, day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH),
					cell.get(Calendar.YEAR) * 10000 + cell.get(Calendar.MONTH) * 100 + cell.get(Calendar.DAY_OF_MONTH));
			// The column is the day of the week counted from Sunday, so Sunday falls at 0 and
			// Saturday at 6.
			assertEquals(name, day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, position % 7);
			// Days follow each other, but a whole row of 7 empty cells (the month title) comes before each 1st.
			if (previous >= 0) {
				if (day.get(Calendar.DAY_OF_MONTH) == 1) {
					// From a month's last day at column c, skipping seven title cells plus one
					// step gives +8, which lands the 1st in column c+1 mod 7, the next weekday.
					assertEquals(name, previous + 8, position);
					// Each of the seven cells in between must map to no date.
					for (int p = previous + 1; p < position; p++) {
						assertNull(name, tools.newGetCalendarFromPosition(p));
					}
				} else {
					assertEquals(name, previous + 1, position);
				}
			}
			previous = position;
		}
		// The month grid runs to the last day of 2100.
		CalendarAdapter adapter = new CalendarAdapter(RuntimeEnvironment.getApplication(), min, max);
		// The grid ends exactly on 31 December 2100, with no trailing cells.
		assertEquals(previous + 1, adapter.getCount());
	}
}
