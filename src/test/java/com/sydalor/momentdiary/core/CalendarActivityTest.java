/*
 * Opens CalendarActivity with the "old_calendar" theme and checks the month header, the star marks
 * on diary days and the diary list under the grid. It also checks the previous, today and write
 * buttons, the hand-over to ScrollCalendarMainActivity when the theme preference changes, and the
 * colours of the black theme. Diaries are stored through ScrollCalendarMainActivityTest.diary
 * before the screen is built. Preference changes are made between pause and resume, followed by
 * idling the main looper. The last test checks, with MonthDayGridAdapter alone, which days a
 * month's grid spans.
 */
package com.sydalor.momentdiary.core;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivity;
import com.sydalor.momentdiary.widget.calendarClasses.MonthDayGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivityTest.diary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/** Checks every cell of the grid: its day number, and the mark exactly on the diary days. */
	private static void assertMarks(GridView grid, int[][] days) {
		// Cells of neighbouring months are checked too, so a diary on last month's final day must
		// be starred where this month's leading cells show that day.
		MonthDayGridAdapter cells = (MonthDayGridAdapter) grid.getAdapter();
		for (int i = 0; i < cells.getCount(); i++) {
			Calendar cell = cells.getItem(i);
			boolean marked = false;
			for (int[] d : days) {
				// Months are compared zero-based, as Calendar.MONTH gives them.
				marked |= d[0] == cell.get(Calendar.YEAR) && d[1] == cell.get(Calendar.MONTH) && d[2] == cell.get(Calendar.DAY_OF_MONTH);
			}
			TextView mark = cells.getView(i, null, grid).findViewById(R.id.markTextView);
			// The cell's time serves as the failure message, so a failure names the wrong day.
			assertEquals(cell.getTime().toString(), marked ? "★" : "", mark.getText().toString());
		}
	}

	/**
	 * Joins the rows through DiaryListActivityTest.texts, which ends every text with '|'.
	 */
	private static String texts(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(DiaryListActivityTest.texts(list, i));
		}
		return out.toString();
	}

	@Test
	public void classicCalendarShowsTheSameMonthWithItsDiaryDaysAndLists() {
		Calendar now = Calendar.getInstance();
		Calendar last = (Calendar) now.clone();
		last.add(Calendar.MONTH, -1);
		// The 3rd, 17th and last day of last month, plus the 1st and 20th of this month. Titles
		// add one to the zero-based month, so the 17th of June becomes "on 6/17".
		int[][] days = {{last.get(Calendar.YEAR), last.get(Calendar.MONTH), 3}, {last.get(Calendar.YEAR), last.get(Calendar.MONTH), 17},
				{last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.getActualMaximum(Calendar.DAY_OF_MONTH)},
				{now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1}, {now.get(Calendar.YEAR), now.get(Calendar.MONTH), 20}};
		for (int[] d : days) {
			diary(d[0], d[1], d[2], 12, "on " + (d[1] + 1) + "/" + d[2]);
		}
		// Chosen before the screen is built, so the classic calendar stays up instead of handing
		// over to the scroll calendar.
		Preferences.getInstance().setDisplayingCalendarTheme("old_calendar");
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		CalendarActivity classic = controller.get();
		TextView month = classic.findViewById(R.id.monthTxt);
		GridView grid = classic.findViewById(R.id.calendar);
		ListView list = classic.findViewById(android.R.id.list);
		// The month the scroll calendar opens on, with the same marks.
		assertEquals(DateUtils.getYearMonthForCalendarHeader().format(now.getTime()), month.getText().toString());
		assertMarks(grid, days);
		// This month holds two diaries, and the count text agrees.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", ((TextView) classic.findViewById(R.id.diaryCountTxt)).getText().toString());

		// Last month holds three, including its last day.
		classic.findViewById(R.id.prevBtn).performClick();
		assertEquals(DateUtils.getYearMonthForCalendarHeader().format(last.getTime()), month.getText().toString());
		assertMarks(grid, days);
		assertEquals(3, list.getAdapter().getCount());

		// Touching a day lists that day only, and the write button dates the diary on it.
		MonthDayGridAdapter cells = (MonthDayGridAdapter) grid.getAdapter();
		// Walks to the cell of last month's 17th, matching the month as well as the day so that a
		// neighbouring month's cell cannot end the search.
		int seventeenth = 0;
		while (cells.getItem(seventeenth).get(Calendar.MONTH) != last.get(Calendar.MONTH)
				|| cells.getItem(seventeenth).get(Calendar.DAY_OF_MONTH) != 17) {
			seventeenth++;
		}
		// Only the position and id count here, and the view passed is null.
		grid.performItemClick(null, seventeenth, seventeenth);
		assertEquals(1, list.getAdapter().getCount());
		// The '|' after "/17" makes the match end at the title's last character.
		assertTrue(texts(list), texts(list).contains("on " + (last.get(Calendar.MONTH) + 1) + "/17|"));
		classic.findViewById(R.id.addTextBtn).performClick();
		Intent add = shadowOf(classic).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
		// The DATE extra must begin with the touched day's date, which is the first ten characters
		// of the universal date-time format.
		assertTrue(add.getStringExtra("DATE"), add.getStringExtra("DATE").startsWith(
				DateUtils.getDateTimeForUniversal().format(cells.getItem(seventeenth).getTime()).substring(0, 10)));

		classic.findViewById(R.id.todayBtn).performClick();
		assertEquals(DateUtils.getYearMonthForCalendarHeader().format(now.getTime()), month.getText().toString());

		// Choosing the scroll calendar in the settings swaps the screen on return.
		controller.pause();
		Preferences.getInstance().setDisplayingCalendarTheme("scroll_calendar");
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(classic.isFinishing());
		assertEquals(ScrollCalendarMainActivity.class.getName(), shadowOf(classic).getNextStartedActivity().getComponent().getClassName());
	}

	/** The back colour of the 11th cell, and how many cells show their number in white (today's always does). */
	private static int[] cellLook(GridView grid) {
		int white = 0;
		// Only child views are counted, which are the cells laid out on screen.
		for (int i = 0; i < grid.getChildCount(); i++) {
			white += ((TextView) grid.getChildAt(i).findViewById(R.id.dateTextView)).getCurrentTextColor() == Color.WHITE ? 1 : 0;
		}
		// Child 10 is the 11th cell, and its GradientDrawable colour is read as a plain int.
		return new int[]{((GradientDrawable) grid.getChildAt(10).getBackground()).getColor().getDefaultColor(), white};
	}

	@Test
	public void blackThemeChosenInTheSettingsDrawsBlackCellsWithWhiteNumbers() {
		Preferences.getInstance().setDisplayingCalendarTheme("old_calendar");
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).setup();
		GridView grid = controller.get().findViewById(R.id.calendar);
		int[] yellow = cellLook(grid);
		// In the default look only one number is white.
		assertEquals(1, yellow[1]);

		controller.pause();
		// "calendar_theme" is written straight into the default shared preferences rather than
		// through Preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("calendar_theme", "black").commit();
		controller.resume();
		ShadowLooper.idleMainLooper();
		int[] black = cellLook(grid);
		// Masking off the alpha byte leaves the RGB part, which must be black.
		assertEquals(0, black[0] & 0xFFFFFF);
		assertNotEquals(yellow[0], black[0]);
		assertTrue(String.valueOf(black[1]), black[1] > 10);
	}

	@Test
	public void monthCellsRunFromTheSundayBeforeTheFirstToTheSaturdayAfterTheLast() {
		// Built from the application context, with no screen.
		MonthDayGridAdapter cells = new MonthDayGridAdapter(RuntimeEnvironment.getApplication());
		cells.setMonth(2015, Calendar.FEBRUARY); // Sunday the 1st to Saturday the 28th
		assertEquals(28, cells.getCount());
		assertEquals(1, cells.getItem(0).get(Calendar.DAY_OF_MONTH));
		assertEquals(28, cells.getItem(27).get(Calendar.DAY_OF_MONTH));
		// Six leading February cells (23rd to 28th), 31 March days and five April cells up to
		// Saturday the 5th make 42.
		cells.setMonth(2025, Calendar.MARCH); // Saturday the 1st to Monday the 31st
		assertEquals(42, cells.getCount());
		assertEquals(23, cells.getItem(0).get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.SUNDAY, cells.getItem(0).get(Calendar.DAY_OF_WEEK));
		assertEquals(1, cells.getItem(6).get(Calendar.DAY_OF_MONTH));
		assertEquals(5, cells.getItem(41).get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.APRIL, cells.getItem(41).get(Calendar.MONTH));
		// One leading cell (November 30th), 31 December days and January 1st to 3rd of 2026 make
		// 35.
		cells.setMonth(2025, Calendar.DECEMBER); // Monday the 1st to Wednesday the 31st, into 2026
		assertEquals(35, cells.getCount());
		assertEquals(2026, cells.getItem(34).get(Calendar.YEAR));
		assertEquals(3, cells.getItem(34).get(Calendar.DAY_OF_MONTH));
	}
}
