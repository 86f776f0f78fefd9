/*
 * Robolectric tests for the passcode lock. The first test follows a code from the settings into
 * PassWordEnterActivity, where it is typed twice and given a hint. It then restarts
 * MomentDiaryVanilla, which asks PassWordActivity for a result before opening DiaryListActivity.
 * The second test covers the rules: a mismatched confirmation, entry without edit mode, the delete
 * key, the refused back key and the four-digit check of the settings' change dialog. Preferences
 * is a single shared instance, so a code saved earlier in a test is the one the lock accepts
 * later.
 */
package com.sydalor.momentdiary.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sydalor.momentdiary.MomentDiaryVanilla;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.pref.PrefActivityTest;
import com.sydalor.momentdiary.pref.PrefFragment;
import com.sydalor.momentdiary.pref.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassWordActivityTest {

	/**
	 * Indexed by digit value, so DIGITS[3] is R.id.b3.
	 */
	private static final int[] DIGITS = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6,
			R.id.b7, R.id.b8, R.id.b9};

	private static void type(Activity activity, String code) {
		for (char c : code.toCharArray()) {
			// c - '0' maps '0' to 0 and '9' to 9, so code must hold only digits; any other
			// character indexes outside the array.
			activity.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	@Test
	public void passcodeSetInSettingsIsAskedAtStartWrongThenRight() {
		PrefFragment settings = PrefActivityTest.openSettings();
		settings.findPreference("check_password_lock").performClick();
		Intent edit = shadowOf(settings.getActivity()).getNextStartedActivity();
		assertEquals(PassWordEnterActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("password_mode"));

		PassWordEnterActivity enter = Robolectric.buildActivity(PassWordEnterActivity.class, edit).setup().get();
		// Typed twice, as entry and confirmation; a match opens the hint dialog.
		type(enter, "2580");
		type(enter, "2580");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(hint).getView()).setText("phone column");
		hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Saving the hint finishes the entry screen and turns pass mode on.
		assertTrue(enter.isFinishing());
		assertTrue(Preferences.getInstance().isPassMode());

		// Restart: the launcher asks first.
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class).setup().get();
		ShadowActivity.IntentForResult ask = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(PassWordActivity.class.getName(), ask.intent.getComponent().getClassName());
		// The lock Intent is also the only one in the started queue, so nothing else, the diary
		// list included, starts before the answer.
		assertEquals(ask.intent, shadowOf(start).getNextStartedActivity());
		assertNull(shadowOf(start).getNextStartedActivity());

		PassWordActivity lock = Robolectric.buildActivity(PassWordActivity.class, ask.intent).setup().get();
		type(lock, "1234");
		assertFalse(lock.isFinishing());
		// A wrong code keeps the lock open, and the toast ends with ":" plus the saved hint.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(":phone column"));
		type(lock, "2580");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		// Only after RESULT_OK arrives does the start screen open the diary list.
		shadowOf(start).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals(DiaryListActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passcodeRules() {
		// Entering a new code: a different second entry starts over, nothing is stored.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), PassWordEnterActivity.class)
				.putExtra("password_mode", "edit");
		PassWordEnterActivity enter = Robolectric.buildActivity(PassWordEnterActivity.class, edit).setup().get();
		type(enter, "1111");
		type(enter, "2222");
		// 1111 then 2222 do not match: a toast shows, no hint dialog opens, and entry starts over,
		// so 3333 is typed twice next.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lock_toast_msg_passcode_not_match),
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type(enter, "3333");
		type(enter, "3333");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the hint dialog stores 3333.
		assertEquals("3333", Preferences.getInstance().getPassCode());

		// Without the edit mode there is nothing to set.
		assertTrue(Robolectric.buildActivity(PassWordEnterActivity.class).setup().get().isFinishing());

		// Delete clears a partial entry; the lock screen's back key is refused.
		PassWordActivity lock = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		type(lock, "33");
		lock.findViewById(R.id.delete).performClick();
		// 3333 is the code stored above, so after the delete this entry opens the lock.
		type(lock, "3333");
		assertTrue(lock.isFinishing());
		PassWordActivity again = Robolectric.buildActivity(PassWordActivity.class).setup().get();
		// true means onKeyDown consumed the back key, and the screen stays open.
		assertTrue(again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		assertFalse(again.isFinishing());

		// The settings' change dialog takes exactly four digits.
		PrefFragment settings = PrefActivityTest.openSettings();
		// "123" is too short and "12a4" has a letter, so both leave 3333 stored; only "4321"
		// replaces it.
		for (String code : new String[]{"123", "12a4", "4321"}) {
			android.support.v7.app.AlertDialog change = PrefActivityTest.click(settings, "passcode_edit");
			((EditText) change.findViewById(R.id.passcode_edit_code)).setText(code);
			change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(code.equals("4321") ? "4321" : "3333", Preferences.getInstance().getPassCode());
		}
		// The last toast is the saved message from the "4321" round.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lock_toast_msg_passcode_saved),
				ShadowToast.getTextOfLatestToast());
	}
}
