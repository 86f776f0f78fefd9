/*
 * Drives each search path of the diary list over five stored diaries and checks which texts each
 * result screen lists and in what order. The paths are the detail search dialog, the search bar, a
 * row's tag button, the sticker row and a hand-built quick-return bar. The static helpers store
 * diaries the way the editor does, save a small jpg for picture diaries and read the texts a list
 * adapter shows; they are public and static, so other tests can call them. Each launch is taken
 * from the shadow's next started intent and built as an activity with that intent, so its extras
 * arrive as they would in the app.
 */
package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.dialog.SearchDialog;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	/**
	 * Rows of when, text and a picture flag. Two texts contain "beach" in different case, two
	 * carry #trip, and "Tripod review" shares the letters without being a tag.
	 */
	static final String[][] FIVE = {
			{"2024-05-10 10:00", "Beach day #trip #travel", "picture"},
			{"2024-05-20 09:00", "Mountain hike #trip", ""},
			{"2024-06-03 12:00", "Lunch at the beach cafe", "picture"},
			{"2024-06-15 18:00", "Quiet evening", ""},
			{"2024-06-25 08:00", "Tripod review", ""}};

	/** Stores FIVE and returns their backup ids in the same order. */
	public static String[] insertFiveDiaries() throws Exception {
		String[] ids = new String[FIVE.length];
		for (int i = 0; i < FIVE.length; i++) {
			// Only whether the third column is empty is read, not what it says.
			ids[i] = insertDiary(FIVE[i][0], FIVE[i][1], !FIVE[i][2].isEmpty());
		}
		return ids;
	}

	/**
	 * Stores a diary written at when ("yyyy-MM-dd HH:mm") as the editor stores it: its own group
	 * head, and with a picture, a PICTURE diary whose jpg InternalStorageManager keeps.
	 */
	public static String insertDiary(String when, String text, boolean picture) throws Exception {
		Calendar cal = Calendar.getInstance();
		// Parsed in the default time zone with Locale.US, so the digits do not follow the device
		// locale. A string in any other form throws ParseException.
		cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(when));
		Diary diary = new Diary();
		diary.setBackupId(MomentDiaryUtility.generateBackupID());
		diary.setGroupId(diary.getBackupId());
		diary.setCategory(Diary.Category.NO_FILE);
		if (picture) {
			// The jpg is saved under the backup id before the category changes, so a failed save
			// throws before the diary is marked as a picture.
			savePicture(diary.getBackupId());
			diary.setCategory(Diary.Category.PICTURE);
			diary.setExt("jpg");
		}
		// The date string and the utc come from the same Calendar, so the text date and the utc
		// that time-span filters compare stay in agreement.
		diary.setDate(DateUtils.getDateStringForSave(cal));
		diary.setUtc(cal.getTime());
		diary.setTitle(text);
		// Created and updated are the insert time, not when, so only the date and utc carry the
		// diary's moment.
		diary.setCreated(new Date());
		diary.setUpdated(new Date());
		DiaryBizLogic.getInstance().insert(diary);
		return diary.getBackupId();
	}

	/** A small jpg file, as a camera or the gallery hands one over. */
	public static File jpeg() throws IOException {
		// Each call creates a new temporary file.
		File jpg = File.createTempFile("picture", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			// An 8 by 8 bitmap compressed at quality 90, so the file holds real JPEG bytes that
			// can be decoded as an image.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return jpg;
	}

	/** Keeps a small jpg as the picture of the diary. */
	public static void savePicture(String backupId) throws IOException {
		// Hands saveDiaryFile a file Uri, the same form a picked picture arrives in, filed under
		// the backup id.
		Injection.getBean(InternalStorageManager.class).saveDiaryFile(Uri.fromFile(jpeg()), backupId);
	}

	/** The texts of the diaries a list screen shows, top to bottom. */
	public static List<String> shown(Activity screen) {
		ListView listView = screen.findViewById(android.R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			Object item = listView.getAdapter().getItem(i);
			// Adapter items of any other type are skipped, so the returned list can be shorter
			// than getCount().
			if (item instanceof Diary) {
				// The text stored with setTitle in insertDiary is read back here through
				// getDiaryTxt.
				texts.add(((Diary) item).getDiaryTxt());
			}
		}
		return texts;
	}

	private static Activity startNext(Activity from, Class<? extends Activity> expected) {
		// Consumes the next started intent, so each launch can be taken only once. A wrong screen
		// fails here, before anything is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup runs the activity through its start-up callbacks, so its views exist for the
		// asserts.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static void pickDate(Activity dialog, int buttonId, int year, int month, int day) {
		dialog.findViewById(buttonId).performClick();
		// The latest dialog is the date picker the button just opened. The month is zero-based, as
		// in Calendar.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the work posted by the positive click has run before the next
		// step.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchDialogFindsTheKeywordInTheRangeAndFlipsTheOrder() throws Exception {
		insertFiveDiaries();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.btn_search).performClick();
		// The search button only reveals the search bar. Its detail button is what starts the
		// dialog.
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchBarView).getVisibility());
		list.findViewById(R.id.searchBarDetailBtn).performClick();
		Activity dialog = startNext(list, SearchDialog.class);

		((EditText) dialog.findViewById(R.id.search_keyword)).setText("beach");
		dialog.findViewById(R.id.button_search_exec).performClick();
		Activity result = startNext(dialog, SearchResultActivity.class);
		// Newest first by default, so the later lunch comes before the earlier beach day. "beach"
		// also matches "Beach", so matching ignores case.
		assertEquals(Arrays.asList("Lunch at the beach cafe", "Beach day #trip #travel"), shown(result));
		// orderBtn flips the list to oldest first on the same screen, without a new search.
		result.findViewById(R.id.orderBtn).performClick();
		assertEquals(Arrays.asList("Beach day #trip #travel", "Lunch at the beach cafe"), shown(result));
		result.findViewById(R.id.closeBtn).performClick();
		assertTrue(result.isFinishing());

		// June only.
		list.findViewById(R.id.searchBarDetailBtn).performClick();
		dialog = startNext(list, SearchDialog.class);
		((EditText) dialog.findViewById(R.id.search_keyword)).setText("beach");
		// Only a lower bound is set. The earlier beach diary falls before it, and the open upper
		// end keeps the later one.
		pickDate(dialog, R.id.button_search_from_date, 2024, Calendar.JUNE, 1);
		dialog.findViewById(R.id.button_search_exec).performClick();
		assertEquals(Arrays.asList("Lunch at the beach cafe"), shown(startNext(dialog, SearchResultActivity.class)));

		// No keyword and the range given backwards (June 30 to June 1): every June diary, oldest first.
		list.findViewById(R.id.searchBarDetailBtn).performClick();
		dialog = startNext(list, SearchDialog.class);
		pickDate(dialog, R.id.button_search_from_date, 2024, Calendar.JUNE, 30);
		pickDate(dialog, R.id.button_search_to_date, 2024, Calendar.JUNE, 1);
		dialog.findViewById(R.id.button_search_exec).performClick();
		assertEquals(Arrays.asList("Lunch at the beach cafe", "Quiet evening", "Tripod review"),
				shown(startNext(dialog, SearchResultActivity.class)));

		// The search bar starts nothing for an empty keyword, and searches newest first otherwise.
		EditText bar = list.findViewById(R.id.searchBarText);
		// With the bar's text empty, the IME search action must start nothing.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(list).getNextStartedActivity());
		bar.setText("hike");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Mountain hike #trip"), shown(startNext(list, SearchResultActivity.class)));
	}

	@Test
	public void tagSearchesFromTheTagButtonTheStickerRowAndTheQuickReturnBar() throws Exception {
		insertFiveDiaries();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		// Newest first: "Mountain hike #trip" is the fourth row.
		View row = listView.getAdapter().getView(3, null, listView);
		row.findViewById(R.id.tag_button).performClick();
		// peek leaves the intent queued, so startNext can still consume it below.
		Intent tagSearch = shadowOf(list).peekNextStartedActivity();
		// The extra carries the tag with its hash.
		assertEquals("#trip", tagSearch.getStringExtra("keyword"));
		// Whole-tag search: "Tripod review" is left out, and the newer #trip diary comes first.
		assertEquals(Arrays.asList("Mountain hike #trip", "Beach day #trip #travel"),
				shown(startNext(list, SearchResultActivity.class)));

		// The search bar's sticker row holds the one sticker used (#travel); a tap searches it.
		list.findViewById(R.id.searchBarStickerBtn).performClick();
		AlertDialog stickers = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's content view is a HorizontalScrollView whose first child is the sticker
		// row.
		LatestStickerView stickerRow = (LatestStickerView) ((HorizontalScrollView) shadowOf(stickers).getView()).getChildAt(0);
		assertEquals(1, stickerRow.getChildCount());
		stickerRow.getChildAt(0).performClick();
		assertEquals(Arrays.asList("Beach day #trip #travel"), shown(startNext(list, SearchResultActivity.class)));

		// The quick-return bar over the views it looks up.
		LinearLayout bar = new LinearLayout(list);
		LinearLayout searchLayout = new LinearLayout(list);
		searchLayout.setId(R.id.searchLayout);
		EditText searchText = new EditText(list);
		searchText.setId(R.id.searchText);
		ImageButton tagImageBtn = new ImageButton(list);
		tagImageBtn.setId(R.id.tagImageBtn);
		searchLayout.addView(searchText);
		searchLayout.addView(tagImageBtn);
		LinearLayout stickerLayout = new LinearLayout(list);
		stickerLayout.setId(R.id.stickerLayout);
		LatestStickerView latest = new LatestStickerView(list);
		latest.setId(R.id.stickers);
		ImageButton close = new ImageButton(list);
		close.setId(R.id.searchcloseBtn);
		stickerLayout.addView(latest);
		stickerLayout.addView(close);
		bar.addView(searchLayout);
		bar.addView(stickerLayout);
		// The tag button already responds right after construction, while the sticker row is only
		// filled once initstickerButton is called.
		QuickReturnViewHelper helper = new QuickReturnViewHelper(list, bar);
		// The tag button swaps the search layout for the sticker layout.
		tagImageBtn.performClick();
		assertEquals(View.VISIBLE, stickerLayout.getVisibility());
		assertEquals(View.GONE, searchLayout.getVisibility());
		helper.initstickerButton();
		assertEquals(1, latest.getChildCount());
		// Close swaps them back.
		close.performClick();
		assertEquals(View.VISIBLE, searchLayout.getVisibility());
		// Enter on empty text starts nothing.
		searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(list).getNextStartedActivity());
		searchText.setText("#trip");
		// Enter on "#trip" runs the same whole-tag search as the row's tag button.
		searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("Mountain hike #trip", "Beach day #trip #travel"),
				shown(startNext(list, SearchResultActivity.class)));
	}
}
