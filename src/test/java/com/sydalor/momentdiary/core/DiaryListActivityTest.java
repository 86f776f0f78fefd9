/*
 * Fills the diary store and opens DiaryListActivity to check paging and date order, reading each
 * row back as text through the list's adapter. insertDiaries and texts are also used by
 * CalendarActivityTest.
 */
package com.sydalor.momentdiary.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiaryListActivityTest {

	/** Stores diaries "diary 1" .. "diary n", one a day, diary n dated today. */
	public static void insertDiaries(int n) {
		for (int i = 1; i <= n; i++) {
			Calendar cal = Calendar.getInstance();
			// Moves back n - i days, so with n = 31 "diary 1" is thirty days old and "diary 31" is
			// dated today.
			cal.add(Calendar.DAY_OF_MONTH, i - n);
			Diary diary = new Diary();
			// Each diary gets a fresh backup id and forms its own group.
			diary.setBackupId(MomentDiaryUtility.generateBackupID());
			diary.setGroupId(diary.getBackupId());
			diary.setCategory(Diary.Category.NO_FILE);
			diary.setDate(DateUtils.getDateStringForSave(cal));
			diary.setUtc(cal.getTime());
			diary.setTitle("diary " + i);
			diary.setCreated(new Date());
			diary.setUpdated(new Date());
			DiaryBizLogic.getInstance().insert(diary);
		}
	}

	/** The texts of the list's row at position, as the adapter shows them. */
	public static String texts(ListView listView, int position) {
		StringBuilder out = new StringBuilder();
		// Builds the row from the adapter rather than reading a child already on screen, so a row
		// out of view can be read too.
		collect(listView.getAdapter().getView(position, null, listView), out);
		return out.toString();
	}

	/**
	 * Depth-first over the view tree, appending each TextView's text followed by '|', so "diary
	 * 2|" cannot match "diary 21".
	 */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int rows(ListView listView) {
		// With the read-more footer added, the adapter is a HeaderViewListAdapter, and the wrapped
		// count leaves the footer out.
		return ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void showsThirtyDiariesAPageNewestFirstAndReadMoreLoadsTheRest() {
		insertDiaries(31);
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		// 31 diaries fill one page of 30, so a read-more footer appears. The newest, dated today,
		// comes first and "diary 2" comes last.
		assertEquals(30, rows(listView));
		assertEquals(1, listView.getFooterViewsCount());
		String first = texts(listView, 0);
		assertTrue(first, first.contains("diary 31"));
		assertTrue(first, first.contains(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
		assertTrue(texts(listView, 29).contains("diary 2|"));

		// The click loads the one remaining diary, and the footer is then removed.
		list.readmoreView.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(31, rows(listView));
		assertEquals(0, listView.getFooterViewsCount());
		assertTrue(texts(listView, 30).contains("diary 1|"));
	}

	@Test
	public void ascendingDateOrderShowsTheOldestFirst() {
		insertDiaries(3);
		// Set before the screen is built. With three diaries no footer is added, so the adapter's
		// own count equals the number of rows.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("date_order", "ascending").commit();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(3, listView.getAdapter().getCount());
		assertEquals(0, listView.getFooterViewsCount());
		assertTrue(texts(listView, 0).contains("diary 1|"));
		assertTrue(texts(listView, 2).contains("diary 3|"));
	}
}
