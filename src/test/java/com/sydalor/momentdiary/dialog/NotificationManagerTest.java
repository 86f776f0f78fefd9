/*
 * Checks when NotificationManager starts a NotificationDialog tip and how the dialog's buttons and
 * don't-show-again box change later choices. Tips are found by draining the application's
 * started-activity queue in nextTip, which skips every other screen. Tips are triggered either by
 * saving diaries through AddActivity or by calling showDialog with counts or a first-launch flag.
 * The first launch time and the never-display list are written directly to Preferences to reach
 * each rule.
 */
package com.sydalor.momentdiary.dialog;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.activities.edit_diary_activity.AddActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.pref.PrefActivity;
import com.sydalor.momentdiary.pref.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

	@Before
	public void setUp() {
		// Granted up front, so no permission request interrupts the editor's save.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// AsyncTasks run inline on the calling thread, so their work has finished by the time
		// write returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The tip started since the last call, or null; other started screens are passed over. */
	private static Intent nextTip() {
		Application app = RuntimeEnvironment.getApplication();
		// Each getNextStartedActivity call removes one intent, so later calls only see newer
		// launches.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (NotificationDialog.class.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	private static void write(String text) {
		// setup takes the editor through resume, as when a user opens it.
		ActivityController<AddActivity> add = Robolectric.buildActivity(AddActivity.class).setup();
		((EditText) add.get().findViewById(R.id.edit_diary)).setText(text);
		add.get().findViewById(R.id.button_edit_done).performClick();
		// Leaving the editor through pause, stop and destroy, then idling, lets whatever runs on
		// leaving finish before the caller looks for a tip.
		add.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tipAtTheTenthDiaryShowsOnceAndNotAfterDontShowAgain() {
		// Eight diaries already stored, so the writes below make the ninth, tenth and eleventh.
		DiaryListActivityTest.insertDiaries(8);
		write("ninth");
		assertNull(nextTip());
		write("tenth");
		Intent tip = nextTip();
		assertNotNull(tip);
		ActivityController<NotificationDialog> dialog = Robolectric.buildActivity(NotificationDialog.class, tip).setup();
		assertEquals("10 diaries!", ((TextView) dialog.get().findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Later", ((TextView) dialog.get().findViewById(R.id.negative_button)).getText().toString());
		CheckBox dontShowAgain = dialog.get().findViewById(R.id.dialog_tips_repeate_button);
		assertTrue(dontShowAgain.isShown());
		// The box is ticked before Later is pressed, so this tip is refused for good.
		dontShowAgain.setChecked(true);
		dialog.get().findViewById(R.id.negative_button).performClick();
		assertTrue(dialog.get().isFinishing());
		dialog.pause().stop().destroy();

		write("eleventh");
		// Eleven diaries still meet the ten-diary rule, so null here comes from the refusal, not
		// from the count.
		assertNull(nextTip());
	}

	private static Intent tipFor(int diaries, int pictures) {
		// Calls the counts overload and returns the tip it started, or null.
		NotificationManager.showDialog(diaries, pictures);
		return nextTip();
	}

	private static int index(Intent tip) {
		// Returns -1 when the extra is absent, so a tip without an index fails every equality
		// check below.
		return tip.getIntExtra(NotificationDialog.DIALOG_TIPS_DISPLAY_ITEM_INDEX, -1);
	}

	@Test
	public void tipChoiceRules() {
		Preferences pref = Preferences.getInstance();
		// res/raw/tips_dialog_option: 0 first launch, 1 from 10 diaries, 2 from 5 pictures, 3 from day 7.
		assertNull(tipFor(9, 4));
		// Both thresholds are met and index 1, the diary tip, is chosen over 2.
		assertEquals(1, index(tipFor(10, 5)));
		// Five pictures alone choose index 2.
		assertEquals(2, index(tipFor(9, 5)));
		// Zero diaries and a negative picture count start nothing.
		assertNull(tipFor(0, -1));

		NotificationManager.showDialog(true);
		Intent first = nextTip();
		assertEquals(0, index(first));
		Calendar launched = Calendar.getInstance();
		launched.add(Calendar.DATE, -6);
		// A first launch six days back is not yet the seventh day, so no tip.
		pref.setFirstLaunchTime(DateUtils.getDateTimeForDiaryDate().format(launched.getTime()));
		NotificationManager.showDialog(false);
		assertNull(nextTip());
		// One more day back makes seven days, which gives index 3.
		launched.add(Calendar.DATE, -1);
		pref.setFirstLaunchTime(DateUtils.getDateTimeForDiaryDate().format(launched.getTime()));
		NotificationManager.showDialog(false);
		Intent daySeven = nextTip();
		assertEquals(3, index(daySeven));

		// The first-launch tip's button opens the settings and is not offered again.
		ActivityController<NotificationDialog> dialog = Robolectric.buildActivity(NotificationDialog.class, first).setup();
		dialog.get().findViewById(R.id.positive_button).performClick();
		assertEquals(PrefActivity.class.getName(),
				shadowOf(dialog.get()).getNextStartedActivity().getComponent().getClassName());
		NotificationManager.showDialog(true);
		// The button press alone refused index 0, so first-launch true now finds nothing to show.
		assertNull(nextTip());
		// A tip already started is not shown once refused.
		assertTrue(Robolectric.buildActivity(NotificationDialog.class, first).setup().get().isFinishing());

		// Ids are matched whole: "|12|" refuses neither 1 nor 2.
		pref.setNeverDisplayDialog("|12|");
		Intent tenDiaries = tipFor(10, 0);
		assertEquals(1, index(tenDiaries));
		// Closed with its box unticked, a tip comes again; a tip without the box does not.
		dialog = Robolectric.buildActivity(NotificationDialog.class, tenDiaries).setup();
		dialog.get().findViewById(R.id.dialog_close).performClick();
		dialog.pause().stop().destroy();
		assertEquals(1, index(tipFor(10, 0)));
		dialog = Robolectric.buildActivity(NotificationDialog.class, daySeven).setup();
		// The day-seven tip is shown without the box.
		assertFalse(dialog.get().findViewById(R.id.dialog_tips_repeate_button).isShown());
		dialog.get().findViewById(R.id.dialog_close).performClick();
		dialog.pause().stop().destroy();
		// The launch time is still seven days back, so this null shows that closing a tip that has
		// no box refuses it.
		NotificationManager.showDialog(false);
		assertNull(nextTip());
	}
}
