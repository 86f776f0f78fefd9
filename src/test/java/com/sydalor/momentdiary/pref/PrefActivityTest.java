package com.sydalor.momentdiary.pref;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	private static final String DIALOG_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The settings screen as the list's settings button opens it. */
	public static PrefFragment openSettings() {
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		list.findViewById(R.id.prefBtn).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		return (PrefFragment) activity.getSupportFragmentManager().findFragmentByTag("display");
	}

	/** Clicks the item with the key and returns the dialog it opened, if any. */
	public static AlertDialog click(PrefFragment settings, String key) {
		settings.findPreference(key).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag(DIALOG_TAG);
		return dialog == null ? null : (AlertDialog) dialog.getDialog();
	}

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
		assertEquals(0xff0000, header & 0xffffff);
		int footer = ((ColorDrawable) list.findViewById(R.id.footer).getBackground()).getColor();
		assertEquals(header, footer);
	}

	private static void choose(PrefFragment settings, String key, String value) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		AlertDialog dialog = click(settings, key);
		dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
		ShadowLooper.idleMainLooper();
		assertEquals(value, list.getValue());
	}

	private static Intent launch() {
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class).setup().get();
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void choicesChangeWhatTheAppShowsNextTime() {
		PrefFragment settings = openSettings();
		choose(settings, "main_activity", "calendar");
		assertEquals(ScrollCalendarMainActivity.class.getName(), launch().getComponent().getClassName());

		// The classic calendar item offers to show that calendar; OK switches to it.
		settings.findPreference("main_apparence_classic_calendar").performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("old_calendar", Preferences.getInstance().getDisplayingCalendarTheme());
		assertEquals(CalendarActivity.class.getName(), launch().getComponent().getClassName());

		settings = openSettings();
		choose(settings, "main_activity", "editdiary");
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class).setup().get();
		assertEquals(DiaryListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AddActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// Oldest first, and the editor counts characters up instead of down from 140.
		DiaryListActivityTest.insertDiaries(2);
		choose(settings, "date_order", "ascending");
		settings.findPreference("text_limitation").performClick();
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		assertTrue(DiaryListActivityTest.texts((ListView) list.findViewById(android.R.id.list), 0).contains("diary 1|"));
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		assertEquals("0 ", ((TextView) add.findViewById(R.id.limitTxt)).getText().toString());
	}

	@Test
	public void versionItemShowsNameAndCodeAndOpensTheVersionScreen() {
		PrefFragment settings = openSettings();
		assertEquals("8.2.0 (294)", settings.findPreference("version_information").getSummary().toString());
		click(settings, "version_information");
		Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
		assertEquals(VersionInfoActivity.class.getName(), intent.getComponent().getClassName());
		Activity version = Robolectric.buildActivity(VersionInfoActivity.class, intent).setup().get();
		assertTrue(texts(version).contains("8.2.0 (294)"));
	}

	private static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(android.view.View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static List<Diary> diaries() {
		return DiaryBizLogic.getInstance().findDiaries(DefaultDiaryFilter.INSTANCE, DBUtils.Order.DESCEND, 0);
	}

	@Test
	public void backupOfTwoDiariesIsRestoredAfterOneIsDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DiaryListActivityTest.insertDiaries(2);
		Diary first = diaries().get(1);
		File picture = new File(new File(app.getFilesDir(), "diary"), first.getBackupId() + ".jpg");
		FileUtils.writeStringToFile(picture, "jpeg", "UTF-8");

		PrefFragment settings = openSettings();
		ok(click(settings, "new_backup"));
		assertEquals(app.getString(R.string.pref_toast_msg_backup_done), ShadowToast.getTextOfLatestToast());

		DiaryUtils.deleteDiary(Collections.singletonList(first));
		assertEquals(1, diaries().size());
		assertFalse(picture.exists());

		ok(click(settings, "new_restore"));
		assertEquals(app.getString(R.string.pref_toast_msg_restore_done), ShadowToast.getTextOfLatestToast());
		assertEquals(2, diaries().size());
		assertEquals("jpeg", FileUtils.readFileToString(picture, "UTF-8"));
		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(2, listView.getAdapter().getCount());
		assertTrue(DiaryListActivityTest.texts(listView, 1).contains("diary 1|"));
	}

	@Test
	public void backupWithoutStoragePermissionWritesNothingAndSaysSo() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		DiaryListActivityTest.insertDiaries(1);
		PrefFragment settings = openSettings();
		ok(click(settings, "new_backup"));
		assertEquals(app.getString(R.string.common_toast_msg_cannot_write_storage), ShadowToast.getTextOfLatestToast());
		assertTrue(LocalBackupManager.listBackups().isEmpty());
	}
}
