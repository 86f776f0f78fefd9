/*
 * Drives the settings screen end to end under Robolectric. Each test opens it the way the diary
 * list's settings button does, clicks preference items and answers the dialogs they open. It then
 * checks the stored preference, the activity the launcher starts next, the list rows or the backup
 * files. openSettings and click are public and static so other test classes can reach the same
 * screen. setUp runs background tasks at once on the calling thread, so a backup, restore or toast
 * has finished before the next assertion. click idles the main looper before it looks up a dialog
 * fragment, so a dialog shown through a fragment transaction is attached by then.
 */
package com.sydalor.momentdiary.pref;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalor.momentdiary.MomentDiaryVanilla;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.core.CalendarActivity;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.scrollcalendar.ScrollCalendarMainActivity;
import com.sydalor.momentdiary.utils.DiaryUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	/** PrefFragment shows its own dialogs under the first tag, the library its list dialogs under the second. */
	private static final String[] DIALOG_TAGS = {"android.support.v7.preference.PreferenceFragment.DIALOG",
			"android.support.v14.preference.PreferenceFragment.DIALOG"};

	@Before
	public void setUp() {
		// Replaces the AsyncTask executor with direct execution, so each task's work runs inside
		// the click that starts it and its result toast already exists when the test asserts on
		// it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Code that checks the storage state sees external storage as mounted and goes ahead with
		// backup and restore.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The settings screen as the list's settings button opens it, storage access allowed. */
	public static PrefFragment openSettings() {
		// Granting before PrefActivity is built keeps it from asking for storage access; the last
		// test shows the request and dialog that come when it is not granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.prefBtn).performClick();
		// The click only records the intent, so PrefActivity is then built from that same intent
		// and gets whatever extras the list put in it.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		// Returns null if the activity added its fragment under a tag other than "display", and
		// callers would then fail on their first findPreference.
		return (PrefFragment) activity.getSupportFragmentManager().findFragmentByTag("display");
	}

	/** Clicks the item with the key and returns the dialog it opened, if any. */
	public static AlertDialog click(PrefFragment settings, String key) {
		settings.findPreference(key).performClick();
		ShadowLooper.idleMainLooper();
		// Tags are tried in order and the first dialog found wins. Items that start an activity
		// instead, such as version_information, leave both lookups null and the method returns
		// null.
		for (String tag : DIALOG_TAGS) {
			DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(tag);
			if (dialog != null) {
				return (AlertDialog) dialog.getDialog();
			}
		}
		return null;
	}

	/**
	 * Presses OK and then idles the looper, so work the listener posts (saving, toasts) has run
	 * before the caller asserts.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void headerColourPickedInSettingsPaintsTheListHeader() {
		PrefFragment settings = openSettings();
		AlertDialog dialog = click(settings, "col");
		dialog.findViewById(R.id.button_c1).performClick(); // red
		ok(dialog);

		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		int header = ((ColorDrawable) list.findViewById(R.id.header).getBackground()).getColor();
		// Masks off the alpha byte, because the header may carry the transparency of the col_alpha
		// setting; e.g. 0x80ff0000 & 0xffffff gives 0xff0000.
		assertEquals(0xff0000, header & 0xffffff);
		int footer = ((ColorDrawable) list.findViewById(R.id.footer).getBackground()).getColor();
		assertEquals(header, footer);
	}

	/**
	 * Walks the view tree depth first and sets every SeekBar to a third of its maximum, e.g. max
	 * 255 gives 85. The loop in the test then expects that value to differ from what was stored
	 * before.
	 */
	private static void moveSeekBars(View view) {
		if (view instanceof SeekBar) {
			((SeekBar) view).setProgress(((SeekBar) view).getMax() / 3);
		}
		// The instanceof check sits in the loop condition, so a leaf view runs zero iterations
		// without a separate branch.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			moveSeekBars(((ViewGroup) view).getChildAt(i));
		}
	}

	@Test
	public void everyLookDialogStoresItsSettingAndTheFontColourIsFreeOnce() {
		PrefFragment settings = openSettings();
		SharedPreferences stored =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (String key : new String[]{"col", "col_alpha", "background", "dayCol", "font_color", "font_size", "cardAlpha",
				"scroll_calendar_font_color", "scroll_calendar_cell_divider_color", "scroll_calendar_back_alpha",
				"classic_calendar_font_color", "classic_calendar_cell_divider_color", "classic_calendar_focus_cell_color",
				"classic_calendar_back_alpha"}) {
			// before is null when the key has never been written. equals(null) is then false, so
			// the assertion only needs the key to be present after OK.
			Object before = stored.getAll().get(key);
			AlertDialog dialog = click(settings, key);
			moveSeekBars(dialog.getWindow().getDecorView());
			ok(dialog);
			// contains is tested first, so get(key) is non-null when equals is called on it.
			assertTrue(key, stored.contains(key) && !stored.getAll().get(key).equals(before));
		}
		// Without premium a second text colour change is refused.
		int fontColor = Preferences.getInstance().getFontColor();
		AlertDialog dialog = click(settings, "font_color");
		dialog.findViewById(R.id.button_c1).performClick();
		ok(dialog);
		assertEquals(fontColor, Preferences.getInstance().getFontColor());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pref_toast_msg_premium_only),
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the row at the index of value among the item's entry values. findIndexOfValue gives
	 * -1 for an unknown value, and the final assertion would then fail.
	 */
	private static void choose(PrefFragment settings, String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		AlertDialog dialog = click(settings, key);
		dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(value, list.getValue());
	}

	/**
	 * Returns only the first activity the launcher started, or null if it started none.
	 */
	private static Intent launch() {
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class).setup().get();
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void choicesChangeWhatTheAppShowsNextTime() {
		PrefFragment settings = openSettings();
		choose(settings, "main_activity", "calendar");
		// The "calendar" choice makes the launcher open the scroll calendar.
		assertEquals(ScrollCalendarMainActivity.class.getName(), launch().getComponent().getClassName());

		// The classic calendar item offers to show that calendar; OK switches to it.
		settings.findPreference("main_apparence_classic_calendar").performClick();
		ShadowLooper.idleMainLooper();
		// The classic calendar item shows its own screen as a second PrefFragment under the tag
		// "screenFragment" in the same activity.
		PrefActivity activity = (PrefActivity) settings.getActivity();
		PrefFragment screen = (PrefFragment) activity.getSupportFragmentManager().findFragmentByTag("screenFragment");
		// It also opens as its own screen.
		assertNotNull(screen.findPreference("calendar_theme"));
		assertNull(screen.findPreference("main_activity"));
		// The latest alert dialog is the offer to show the classic calendar; OK stores
		// "old_calendar" as the displayed theme.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("old_calendar", Preferences.getInstance().getDisplayingCalendarTheme());
		assertEquals(CalendarActivity.class.getName(), launch().getComponent().getClassName());

		// Opens a fresh settings screen, because the current one is showing the classic calendar
		// sub-screen.
		settings = openSettings();
		choose(settings, "main_activity", "editdiary");
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class).setup().get();
		List<String> started = new ArrayList<>();
		// getNextStartedActivity removes each intent it returns and gives null when none are left,
		// so this loop collects every start in order.
		for (Intent intent; (intent = shadowOf(start).getNextStartedActivity()) != null; ) {
			started.add(intent.getComponent().getClassName());
		}
		// The editor on top of the list.
		assertEquals(2, started.size());
		assertTrue(started.contains(DiaryListActivity.class.getName()));
		assertTrue(started.contains(AddActivity.class.getName()));

		// Oldest first, and the editor counts characters up instead of down from 140.
		DiaryListActivityTest.insertDiaries(2);
		// With two diaries inserted and ascending order, row 0 of the list is expected to hold
		// "diary 1".
		choose(settings, "date_order", "ascending");
		// text_limitation is a toggle clicked once. The editor's counter then starts at "0 " and
		// counts up.
		settings.findPreference("text_limitation").performClick();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		assertTrue(DiaryListActivityTest.texts((ListView) list.findViewById(android.R.id.list), 0).contains("diary 1|"));
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		assertEquals("0 ", ((TextView) add.findViewById(R.id.limitTxt)).getText().toString());
	}

	@Test
	public void versionItemShowsNameAndCodeAndOpensTheVersionScreen() {
		PrefFragment settings = openSettings();
		// The summary is the version name followed by the version code in parentheses.
		assertEquals("8.2.0 (294)", settings.findPreference("version_information").getSummary().toString());
		// The result is ignored because this item starts an activity and no dialog; click returns
		// null here.
		click(settings, "version_information");
		Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
		assertEquals(VersionInfoActivity.class.getName(), intent.getComponent().getClassName());
		Activity version = Robolectric.buildActivity(VersionInfoActivity.class, intent).setup().get();
		assertTrue(texts(version).contains("8.2.0 (294)"));
	}

	/**
	 * Joins the text of every TextView in depth-first order and puts '|' after each, e.g. views
	 * "a" and "b" give "a|b|".
	 */
	private static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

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

	private static List<Diary> diaries() {
		// The list is in DESCEND order, so with two diaries get(1) is the last one in that order.
		return DiaryBizLogic.getInstance().findDiaries(DefaultDiaryFilter.INSTANCE, DBUtils.Order.DESCEND, 0);
	}

	@Test
	public void backupOfTwoDiariesIsRestoredAfterOneIsDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DiaryListActivityTest.insertDiaries(2);
		Diary first = diaries().get(1);
		// The attachment lives at files/diary/<backupId>.jpg. Its content "jpeg" is a marker that
		// is read back after the restore.
		File picture = new File(new File(app.getFilesDir(), "diary"), first.getBackupId() + ".jpg");
		FileUtils.writeStringToFile(picture, "jpeg", "UTF-8");

		PrefFragment settings = openSettings();
		// OK on the confirmation dialog runs the backup. With the direct executor from setUp, the
		// done toast is already there.
		ok(click(settings, "new_backup"));
		assertEquals(app.getString(R.string.pref_toast_msg_backup_done), ShadowToast.getTextOfLatestToast());

		DiaryUtils.deleteDiary(Collections.singletonList(first));
		assertEquals(1, diaries().size());
		// Deleting the diary also removes its attached file, so the restore must bring the file
		// back.
		assertFalse(picture.exists());

		ok(click(settings, "new_restore"));
		assertEquals(app.getString(R.string.pref_toast_msg_restore_done), ShadowToast.getTextOfLatestToast());
		assertEquals(2, diaries().size());
		// The restored file has the same content, so the backup took the attachment as well as the
		// database rows.
		assertEquals("jpeg", FileUtils.readFileToString(picture, "UTF-8"));
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(2, listView.getAdapter().getCount());
		assertTrue(DiaryListActivityTest.texts(listView, 1).contains("diary 1|"));
	}

	@Test
	public void withoutStoragePermissionTheSettingsCloseAndABackupWritesNothing() {
		Application app = RuntimeEnvironment.getApplication();
		DiaryListActivityTest.insertDiaries(1);
		// Refused when the settings ask: they say so and close on OK.
		PrefActivity refused = Robolectric.buildActivity(PrefActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
		// The test calls the activity's callback directly with the request's own code to act as a
		// refusal.
		refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		ShadowLooper.idleMainLooper();
		android.app.AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.momentdiary_alert_msg_never_show_storage_permission_dialog_message), shadowOf(told).getMessage());
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(refused.isFinishing());

		// Taken away while the settings are open: a backup is refused with the storage message.
		PrefFragment settings = openSettings();
		// The permission is taken away after the screen is open, so only the backup's own check
		// sees the refusal.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ok(click(settings, "new_backup"));
		assertEquals(app.getString(R.string.common_toast_msg_cannot_write_storage), ShadowToast.getTextOfLatestToast());
		// The refused backup left no backup behind in the local backup list.
		assertTrue(LocalBackupManager.listBackups().isEmpty());
	}
}
