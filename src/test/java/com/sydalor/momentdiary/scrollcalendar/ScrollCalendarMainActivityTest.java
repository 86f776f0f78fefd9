/*
 * Drives the scrolling calendar activity under Robolectric: diaries are stored straight through
 * DiaryBizLogic, the activity is started, and its month grid, day list and week list are worked by
 * clicks and back-key events while texts, counts and started intents are checked. The helpers
 * flatten a view into a "|"-joined string of its TextViews, so one assertion covers a whole cell
 * or row. They also map a date to its grid index with the same 1900–2100 bounds the month math
 * uses. After every interaction the main looper is idled so that posted work has run before
 * anything is asserted. setUp makes AsyncTask work run inline and reports external storage as
 * mounted, so the activity's loads finish within the calls that start them.
 */
package com.sydalor.momentdiary.scrollcalendar;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiary;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.activities.edit_diary_activity.EditActivity;
import com.sydalor.momentdiary.core.CalendarActivity;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.dialog.NotificationDialog;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.imageviewer.ImageViewerActivity;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.scrollcalendar.monthview.CalendarMathTools;
import com.sydalor.momentdiary.shop.skin.SkinShopActivity;
import com.sydalor.momentdiary.shop.sticker.Sticker;
import com.sydalor.momentdiary.tilemenu.TileMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollCalendarMainActivityTest {

	/**
	 * The activity under test, set by start() or by tests that build it from an intent; text,
	 * click, openDay and newDiaryDate all read it, so they need one of those to have run first.
	 */
	private ScrollCalendarMainActivity calendar;

	@Before
	public void setUp() {
		// Executes each AsyncTask's background work on the calling thread, so diary queries
		// started by the activity are done when the call that started them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Makes the storage-state check report a mounted card for every test in this class.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Stores a diary titled title at hour:00 of the day (month zero-based). */
	public static void diary(int year, int month, int day, int hour, String title) {
		// Calendar.getInstance keeps the current milliseconds, and set() leaves them as they are;
		// only the fields from year down to second are fixed here.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, hour, 0, 0);
		Diary diary = new Diary();
		// The group id is set equal to the backup id, so each stored diary forms its own group.
		diary.setBackupId(MomentDiaryUtility.generateBackupID());
		diary.setGroupId(diary.getBackupId());
		diary.setCategory(Diary.Category.NO_FILE);
		// The local date string and the UTC instant both come from the same calendar, so the two
		// always name the same moment.
		diary.setDate(DateUtils.getDateStringForSave(cal));
		diary.setUtc(cal.getTime());
		diary.setTitle(title);
		// Created and updated stamps use the real current time, not the diary's date.
		diary.setCreated(new Date());
		diary.setUpdated(new Date());
		DiaryBizLogic.getInstance().insert(diary);
	}

	/** The texts of an adapter view's item (or of a view), joined by '|'. */
	static String texts(View view) {
		// Walks the tree depth-first: each TextView adds its text plus '|', and each ViewGroup
		// adds its children in order. For example, a month cell for a marked 5th with an empty
		// third text yields "5|★||", and an unmarked one yields "5|||".
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	static String texts(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh view with no convertView, so the result reflects the
		// adapter's data even for positions that are scrolled off screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * The tests rely on this index matching the activity's own grid, so these bounds must stay in
	 * step with the bounds the activity passes to CalendarMathTools.
	 */
	private static int position(int year, int month, int day) {
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		min.set(1900, 0, 1, 0, 0, 0);
		max.set(2100, 11, 31, 59, 59, 59);
		Calendar c = Calendar.getInstance();
		// Only year, month and day are set; the time of day stays at the current time.
		c.set(year, month, day);
		return new CalendarMathTools(min, max).newGetPositionFromCaledar(c);
	}

	private ScrollCalendarMainActivity start() {
		// setup() runs create, start, resume and makes the activity visible; idling the looper
		// then lets the initial scroll and loads that were posted take effect.
		calendar = Robolectric.buildActivity(ScrollCalendarMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return calendar;
	}

	private String text(int id) {
		return ((TextView) calendar.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		calendar.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the day in the month grid, which opens the day view. */
	private ListView openDay(int year, int month, int day) {
		GridView grid = calendar.findViewById(R.id.calendar);
		// No item view is passed; the grid's click listener gets only the position, which is
		// enough to open that day's fragment.
		grid.performItemClick(null, position(year, month, day), 0);
		ShadowLooper.idleMainLooper();
		return calendar.findViewById(R.id.scroll_calendar_list_detail);
	}

	private Calendar newDiaryDate() {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// start that has not yet been consumed.
		Intent add = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
		Calendar date = Calendar.getInstance();
		try {
			// The "DATE" extra must parse with the universal date-time format; a parse failure
			// turns into an AssertionError so that the test fails instead of erroring.
			date.setTime(DateUtils.getDateTimeForUniversal().parse(add.getStringExtra("DATE")));
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
		return date;
	}

	private static String ymd(Calendar c) {
		// Month is shifted to one-based with no padding, so 6 March 2025 gives "2025-3-6".
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void monthViewMarksExactlyTheDiaryDaysOfTwoMonthsAndCirclesToday() {
		Calendar now = Calendar.getInstance();
		Calendar last = (Calendar) now.clone();
		last.add(Calendar.MONTH, -1);
		// The last day of the previous month, for example 28 when it was a non-leap February,
		// exercises the month-end cell.
		int lastLength = last.getActualMaximum(Calendar.DAY_OF_MONTH);
		int[][] days = {{last.get(Calendar.YEAR), last.get(Calendar.MONTH), 3}, {last.get(Calendar.YEAR), last.get(Calendar.MONTH), 17},
				{last.get(Calendar.YEAR), last.get(Calendar.MONTH), lastLength}, {now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1},
				{now.get(Calendar.YEAR), now.get(Calendar.MONTH), 20}};
		for (int[] d : days) {
			diary(d[0], d[1], d[2], 12, "on " + d[2]);
		}
		start();
		GridView grid = calendar.findViewById(R.id.calendar);
		assertEquals(DateUtils.getYearMonthForCalendarHeader().format(now.getTime()), text(R.id.yearTxt));
		// All five stored diaries are expected in the header count.
		assertEquals("5", text(R.id.diaryCountTxt));
		int today = position(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// Right after start, today's cell must lie inside the visible range of the grid.
		assertTrue(grid.getFirstVisiblePosition() <= today && today <= grid.getLastVisiblePosition());

		Calendar cell = (Calendar) last.clone();
		cell.set(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) now.clone();
		end.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Every day from the 1st of last month through the last day of this month is checked, not
		// just the marked ones, so a stray star also fails the test.
		for (; !cell.after(end); cell.add(Calendar.DAY_OF_MONTH, 1)) {
			boolean marked = false;
			for (int[] d : days) {
				// A cell is marked when any entry of days matches its year, zero-based month and
				// day.
				marked |= d[0] == cell.get(Calendar.YEAR) && d[1] == cell.get(Calendar.MONTH) && d[2] == cell.get(Calendar.DAY_OF_MONTH);
			}
			String shown = texts(grid, position(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DAY_OF_MONTH)));
			// The ymd prefix in the message names the failing date; the expected form is "day|★||"
			// when marked and "day|||" when not.
			assertEquals(ymd(cell) + " " + shown, cell.get(Calendar.DAY_OF_MONTH) + "|" + (marked ? "★" : "") + "||", shown);
		}
		// The cell before the 1st carries the month's name.
		String[] months = calendar.getResources().getStringArray(R.array.month_array);
		// Index first-minus-one falls in the seven-cell title row that precedes every 1st, and the
		// name is looked up with the zero-based month.
		assertTrue(texts(grid, position(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1) - 1).contains(months[now.get(Calendar.MONTH)]));

		// Today (by the Tokyo clock the grid keeps) is circled in white; Sundays are red, Saturdays blue.
		Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		View todayCell = grid.getAdapter().getView(position(tokyo.get(Calendar.YEAR), tokyo.get(Calendar.MONTH), tokyo.get(Calendar.DAY_OF_MONTH)), null, grid);
		assertEquals(Color.WHITE, ((TextView) todayCell.findViewById(R.id.dateTextView)).getCurrentTextColor());
		// 2 March 2025 is a Sunday and 8 March 2025 a Saturday, so these two cells fix the weekend
		// colours regardless of today's date.
		View sunday = grid.getAdapter().getView(position(2025, Calendar.MARCH, 2), null, grid);
		assertEquals(Color.RED, ((TextView) sunday.findViewById(R.id.dateTextView)).getCurrentTextColor());
		View saturday = grid.getAdapter().getView(position(2025, Calendar.MARCH, 8), null, grid);
		assertEquals(Color.BLUE, ((TextView) saturday.findViewById(R.id.dateTextView)).getCurrentTextColor());

		// Prev scrolls the grid to the month before.
		click(R.id.prevBtn);
		// After one prev click, the 1st of the previous month must be within the visible range.
		int first = position(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
		assertTrue(grid.getFirstVisiblePosition() + ".." + grid.getLastVisiblePosition() + " " + first,
				grid.getFirstVisiblePosition() <= first && first <= grid.getLastVisiblePosition());
	}

	@Test
	public void dayAndWeekViewsListTheDiariesOfTheTappedDay() {
		// The days around Sunday 2 to Saturday 8 March 2025 include 1 and 9 March, which fall
		// outside that week and must not be counted.
		diary(2025, Calendar.MARCH, 1, 12, "saturday before");
		diary(2025, Calendar.MARCH, 2, 12, "sunday");
		diary(2025, Calendar.MARCH, 5, 9, "wed a");
		diary(2025, Calendar.MARCH, 5, 18, "wed b");
		diary(2025, Calendar.MARCH, 8, 12, "saturday");
		diary(2025, Calendar.MARCH, 9, 12, "next sunday");
		start();

		// The day list puts the newest diary first: "wed b" at 18:00 comes before "wed a" at 9:00.
		ListView day = openDay(2025, Calendar.MARCH, 5);
		assertEquals(2, day.getAdapter().getCount());
		assertTrue(texts(day, 0).contains("wed b|"));
		assertTrue(texts(day, 1).contains("wed a|"));
		assertEquals("2025/03", text(R.id.yearTxt));
		assertEquals("5", text(R.id.dayTxt));
		assertEquals("Wed, 5 Mar 2025", text(R.id.detail_title_Txt));

		// The week tab shows that week, Sunday to Saturday, and counts its diaries only.
		click(R.id.weekBtnContainer);
		ListView week = calendar.findViewById(R.id.scroll_calendar_list);
		// One row per weekday; the label "2～8" runs from the week's Sunday to its Saturday.
		assertEquals(7, week.getAdapter().getCount());
		assertEquals("2～8", text(R.id.dayTxt));
		// Four diaries fall in the week: sunday, wed a, wed b and saturday; those on 1 and 9 March
		// are excluded.
		assertEquals("4", text(R.id.diaryCountTxt));
		assertTrue(texts(week, 0), texts(week, 0).startsWith("2|Sun|") && texts(week, 0).contains("sunday|"));
		// Row 3 is Wednesday the 5th; after the date, the weekday and one more text, the day's
		// diaries follow newest first.
		assertTrue(texts(week, 3), texts(week, 3).matches("5\\|Wed\\|[^|]*\\|wed b\\|.*wed a\\|.*"));
		assertTrue(texts(week, 6).contains("saturday|"));
		// A day without diaries shows only its date and weekday.
		assertEquals("3|Mon|", texts(week, 1));

		// Next moves a whole week ahead, to 9–15 March, where only "next sunday" lies.
		click(R.id.nextBtn);
		assertEquals("9～15", text(R.id.dayTxt));
		assertEquals("1", text(R.id.diaryCountTxt));
		// Tapping a day row opens that day.
		week.getAdapter().getView(0, null, week).performClick();
		ShadowLooper.idleMainLooper();
		day = calendar.findViewById(R.id.scroll_calendar_list_detail);
		assertEquals(1, day.getAdapter().getCount());
		assertTrue(texts(day, 0).contains("next sunday|"));

		// Back goes to the month view, and back again leaves.
		calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertTrue(calendar.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ScrollCalendarMonthFragment);
		calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(calendar.isFinishing());
	}

	@Test
	public void weekRunsSundayToSaturdayAcrossMonthAndYearEnds() {
		start();
		// 1 March 2025 is a Saturday, so its week starts on Sunday 23 February.
		openDay(2025, Calendar.MARCH, 1);
		click(R.id.weekBtnContainer);
		ListView week = calendar.findViewById(R.id.scroll_calendar_list);
		// When the week crosses into another month, the end label gets that month's abbreviation,
		// and the year label follows the week's first day.
		assertEquals("23～Mar1", text(R.id.dayTxt));
		assertEquals("2025/02", text(R.id.yearTxt));
		assertEquals("23|Sun|", texts(week, 0));
		assertEquals("1|Sat|", texts(week, 6));

		calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		// 31 December 2025 is a Wednesday, so its week runs from Sunday the 28th to Saturday 3
		// January 2026.
		openDay(2025, Calendar.DECEMBER, 31);
		click(R.id.weekBtnContainer);
		assertEquals("28～Jan3", text(R.id.dayTxt));
		assertEquals("2025/12", text(R.id.yearTxt));
		// Row 4 is Thursday 1 January; week is looked up again because the view was rebuilt.
		assertEquals("1|Thu|", texts(week = calendar.findViewById(R.id.scroll_calendar_list), 4));
		click(R.id.nextBtn);
		// Crossing into January updates the year label to 2026/01.
		assertEquals("4～10", text(R.id.dayTxt));
		assertEquals("2026/01", text(R.id.yearTxt));
		click(R.id.prevBtn);
		click(R.id.prevBtn);
		// Two prevs from 4–10 January land on 21–27 December.
		assertEquals("21～27", text(R.id.dayTxt));
	}

	@Test
	public void dayViewPrevNextAndTodayMoveTheDateWriteAndCameraUse() {
		start();
		// From the month view, write starts AddActivity dated today.
		click(R.id.writeBtn);
		assertEquals(ymd(Calendar.getInstance()), ymd(newDiaryDate()));

		openDay(2025, Calendar.MARCH, 5);
		// In the day view, next moves one day, and write then uses the day shown.
		click(R.id.nextBtn);
		assertEquals("6", text(R.id.dayTxt));
		assertEquals("Thu, 6 Mar 2025", text(R.id.detail_title_Txt));
		click(R.id.writeBtn);
		assertEquals("2025-3-6", ymd(newDiaryDate()));

		click(R.id.prevBtn);
		click(R.id.prevBtn);
		// After two prevs the shown day is the 4th.
		click(R.id.cameraBtn);
		// peekNextStartedActivity leaves the intent queued, so newDiaryDate below reads this same
		// camera intent.
		Intent camera = shadowOf(calendar).peekNextStartedActivity();
		assertTrue(camera.getBooleanExtra("CAMERA", false));
		assertEquals("2025-3-4", ymd(newDiaryDate()));

		// Today resets the shown day, and write then uses today's date again.
		click(R.id.todayBtn);
		click(R.id.writeBtn);
		assertEquals(ymd(Calendar.getInstance()), ymd(newDiaryDate()));
	}

	@Test
	public void headerAndFooterButtonsOpenTheirScreens() {
		start();
		Application app = RuntimeEnvironment.getApplication();
		Object[][] buttons = {{R.id.prefBtn, PrefActivity.class}, {R.id.albumBtn, ImageViewerActivity.class},
				{R.id.etcBtn, TileMenuActivity.class}, {R.id.writeBtn, AddActivity.class}, {R.id.cameraBtn, AddActivity.class}};
		for (Object[] button : buttons) {
			// Each click must start exactly the listed activity, and resolveActivity must find it,
			// which requires the activity to be declared in the manifest.
			click((Integer) button[0]);
			Intent started = shadowOf(calendar).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			assertNotNull(app.getPackageManager().resolveActivity(started, 0));
		}
		View searchBar = calendar.findViewById(R.id.searchBarView);
		// The search button toggles the search bar between VISIBLE and GONE.
		click(R.id.searchBtn);
		assertEquals(View.VISIBLE, searchBar.getVisibility());
		click(R.id.searchBtn);
		assertEquals(View.GONE, searchBar.getVisibility());

		// An unpaid vanilla user sees the candy button; its dialog's "No" brings the shop button back.
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.candyBtn).getVisibility());
		assertEquals(View.GONE, calendar.findViewById(R.id.shopBtn).getVisibility());
		click(R.id.candyBtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog button's handler run before the shop button's visibility is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.shopBtn).getVisibility());
		click(R.id.shopBtn);
		assertEquals(SkinShopActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());

		// The list is the main screen, so the list button closes the calendar opened over it.
		click(R.id.switchViewBtn);
		assertTrue(calendar.isFinishing());
	}

	/** Long-presses the row and picks the context menu's entry. */
	private void contextMenu(ListView list, int row, String entry) {
		list.showContextMenuForChild(list.getChildAt(row));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			// The item's first text must equal entry exactly, since the prefix is checked together
			// with the '|' that follows it.
			if (texts(item).startsWith(entry + "|")) {
				items.performItemClick(item, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no menu item's first text matches entry.
		throw new AssertionError("no " + entry);
	}

	@Test
	public void dayListEditsSharesAndDeletesADiary() {
		diary(2025, Calendar.MARCH, 5, 9, "wed a");
		diary(2025, Calendar.MARCH, 5, 18, "wed b");
		start();
		ListView day = openDay(2025, Calendar.MARCH, 5);
		// Row 0 holds the newest diary, "wed b".
		Diary newest = (Diary) day.getItemAtPosition(0);

		contextMenu(day, 0, calendar.getString(R.string.common_action_edit));
		Intent edit = shadowOf(calendar).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the diary's group id under "id".
		assertEquals(newest.getGroupId(), edit.getStringExtra("id"));

		contextMenu(day, 0, calendar.getString(R.string.common_action_share));
		Intent share = shadowOf(calendar).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share wraps a send intent in a chooser, and the text given is the diary title set in
		// diary().
		assertEquals("wed b", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

		contextMenu(day, 0, calendar.getString(R.string.common_action_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the positive button confirms deletion, both the list and the stored count drop to
		// one.
		assertEquals(1, day.getAdapter().getCount());
		assertTrue(texts(day, 0).contains("wed a|"));
		assertEquals(1, DiaryBizLogic.getInstance().countDiaries(DefaultDiaryFilter.INSTANCE));

		contextMenu(day, 0, calendar.getString(R.string.common_action_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, day.getAdapter().getCount());
		// Once the last diary is gone, the empty-day message shows.
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.detail_hide_warning_msg).getVisibility());
		// The close button of the empty day goes back to the month, where the day is no longer marked.
		click(R.id.detail_hide_Btn);
		GridView grid = calendar.findViewById(R.id.calendar);
		// The grid is rebuilt without the star for the 5th.
		assertEquals("5|||", texts(grid, position(2025, Calendar.MARCH, 5)));
	}

	@Test
	public void readMoreLoadsTheRestOfABusyDay() {
		for (int i = 0; i < 31; i++) {
			// i % 23 cycles hours 1 to 23, then 1 to 8, so all 31 diaries fall on the 5th.
			diary(2025, Calendar.MARCH, 5, 1 + i % 23, "entry " + i);
		}
		start();
		ListView day = openDay(2025, Calendar.MARCH, 5);
		assertEquals(1, day.getFooterViewsCount());
		// The count includes the footer, so 31 with one footer means 30 diaries plus the read-more
		// row at position 30.
		assertEquals(31, day.getAdapter().getCount());
		day.getAdapter().getView(30, null, day).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, day.getFooterViewsCount());
		// With the footer gone, 31 rows are all 31 diaries.
		assertEquals(31, day.getAdapter().getCount());
	}

	@Test
	public void nextDayOffersReadMoreForABusyDay() {
		for (int i = 0; i < 31; i++) {
			diary(2025, Calendar.MARCH, 6, 1 + i % 23, "entry " + i);
		}
		start();
		ListView day = openDay(2025, Calendar.MARCH, 5);
		// The 5th has no diaries, so no read-more footer appears.
		assertEquals(0, day.getFooterViewsCount());
		click(R.id.nextBtn);
		// The footer follows the day shown: the busy 6th gets it, and the empty 7th loses it.
		assertEquals(1, day.getFooterViewsCount());
		click(R.id.nextBtn);
		assertEquals(0, day.getFooterViewsCount());
	}

	@Test
	public void stickerPaletteWritesAStickerDiaryOnTheShownDay() {
		start();
		ListView day = openDay(2025, Calendar.MARCH, 5);
		// An empty day shows the message until a diary is added.
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.detail_hide_warning_msg).getVisibility());
		click(R.id.show_tag_Btn);
		ViewGroup frame = calendar.findViewById(R.id.tag_stamp_selection_frame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The palette's TabHost is the frame's first child.
		TabHost tabs = (TabHost) frame.getChildAt(0);
		tabs.setCurrentTabByTag("default");
		GridView stickers = tabs.getCurrentView().findViewById(R.id.tag_sticker_grid_view);
		Sticker sticker = (Sticker) stickers.getAdapter().getItem(0);
		stickers.performItemClick(stickers.getAdapter().getView(0, null, stickers), 0, 0);
		ShadowLooper.idleMainLooper();

		// Choosing a sticker closes the palette and saves a diary at once.
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(1, day.getAdapter().getCount());
		// The message becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, calendar.findViewById(R.id.detail_hide_warning_msg).getVisibility());
		Diary made = (Diary) day.getItemAtPosition(0);
		// The diary text is "#" followed by the sticker's tag name, and it is dated the shown day,
		// not today.
		assertEquals("#" + sticker.getTagName(), made.getDiaryTxt());
		Calendar when = Calendar.getInstance();
		when.setTime(made.getUtc());
		assertEquals("2025-3-5", ymd(when));
		// The month grid marks the day at once.
		calendar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		GridView grid = calendar.findViewById(R.id.calendar);
		assertTrue(texts(grid, position(2025, Calendar.MARCH, 5)).startsWith("5|★|"));
	}

	@Test
	public void listSwitchesToTheCalendarAndBack() {
		// The list is built first, so the calendar is opened over it.
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.switchViewBtn).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ScrollCalendarMainActivity.class.getName(), open.getComponent().getClassName());
		calendar = Robolectric.buildActivity(ScrollCalendarMainActivity.class, open).setup().get();
		click(R.id.switchViewBtn);
		assertTrue(calendar.isFinishing());
		// Opened from the list, the calendar's switch button only finishes it and starts nothing.
		assertEquals(null, shadowOf(calendar).getNextStartedActivity());

		// With the classic theme the same button opens the classic calendar, which closes the same way.
		Preferences.getInstance().setDisplayingCalendarTheme("old_calendar");
		list.findViewById(R.id.switchViewBtn).performClick();
		open = shadowOf(list).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
		CalendarActivity classic = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		classic.findViewById(R.id.switchViewBtn).performClick();
		assertTrue(classic.isFinishing());
	}

	@Test
	public void momentDiaryOpensTheCalendarWhenItIsTheMainScreen() {
		// commit() writes synchronously, so MomentDiary reads the value when it is created just
		// below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("main_activity", "calendar").commit();
		MomentDiary launcher = Robolectric.buildActivity(MomentDiary.class).setup().get();
		Intent main = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ScrollCalendarMainActivity.class.getName(), main.getComponent().getClassName());
		// The flag marks the calendar as the main screen, which changes what its switch button
		// does.
		assertTrue(main.getBooleanExtra("is_start_from_momentdiary", false));
		calendar = Robolectric.buildActivity(ScrollCalendarMainActivity.class, main).setup().get();
		// Its first start shows the first tip.
		Intent tip = shadowOf(calendar).getNextStartedActivity();
		assertEquals(NotificationDialog.class.getName(), tip.getComponent().getClassName());
		// Tip index 0 is the first tip.
		assertEquals(0, tip.getIntExtra(NotificationDialog.DIALOG_TIPS_DISPLAY_ITEM_INDEX, -1));

		// The calendar is the main screen: its list button opens the list, whose button closes it again.
		click(R.id.switchViewBtn);
		// As the main screen, the calendar stays open and starts the list instead.
		assertFalse(calendar.isFinishing());
		Intent open = shadowOf(calendar).getNextStartedActivity();
		assertEquals(DiaryListActivity.class.getName(), open.getComponent().getClassName());
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class, open).setup().get();
		list.findViewById(R.id.switchViewBtn).performClick();
		assertTrue(list.isFinishing());

		Preferences.getInstance().setDisplayingCalendarTheme("old_calendar");
		// A new launcher picks up the classic theme and starts CalendarActivity.
		launcher = Robolectric.buildActivity(MomentDiary.class).setup().get();
		assertEquals(CalendarActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weekCardsTakeTheListCardsAlpha() {
		diary(2025, Calendar.MARCH, 5, 9, "wed a");
		start();
		ListView day = openDay(2025, Calendar.MARCH, 5);
		View listCard = day.getAdapter().getView(0, null, day).findViewById(R.id.carditem);
		int listAlpha = Color.alpha(((GradientDrawable) listCard.getBackground()).getColor().getDefaultColor());
		// The list card's background alpha is pinned at 0xD8.
		assertEquals(0xD8, listAlpha);
		click(R.id.weekBtnContainer);
		ListView week = calendar.findViewById(R.id.scroll_calendar_list);
		// Row 3 of the week of 2–8 March is Wednesday the 5th, which holds the one diary.
		View weekCard = week.getAdapter().getView(3, null, week).findViewById(R.id.weekItemCard);
		assertEquals(listAlpha, Color.alpha(((GradientDrawable) weekCard.getBackground()).getColor().getDefaultColor()));
	}
}
