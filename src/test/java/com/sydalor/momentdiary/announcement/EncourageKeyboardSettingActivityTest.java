/*
 * Drives the keyboard-setup prompt screen under Robolectric in two ways. The first runs a
 * simulated app launch to see whether the chain of screens reaches the prompt, before and after
 * the skip preference is set. The second builds the prompt directly and walks its chain of steps
 * by answering each screen it starts for a result. Results are delivered by hand with
 * receiveResult on the activity's shadow, so a step starts only after the test answers the one
 * before it. The Preferences singleton and the keyboard SDK carry state from step to step, so the
 * order of calls within each test matters.
 */
package com.sydalor.momentdiary.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.activity.ActivateKeyboardActivity;
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity;
import com.zenvovan.keyboard.sdk.activity.FirstSettingsActivity;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EncourageKeyboardSettingActivityTest {

	/**
	 * Checks the screen the step started, and answers it with the given result.
	 */
	private static void answer(EncourageKeyboardSettingActivity activity, Class<?> expected, int resultCode, Intent data) {
		// Takes the oldest start-for-result not yet consumed, so calls must follow the order in
		// which the screen starts its steps.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	/**
	 * Launches the app as the launcher does and follows the screens it starts; the class names in order.
	 */
	private static List<String> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<String> started = new ArrayList<>();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Each hop builds the started class through create, start and resume, then idles the main
		// looper so starts posted from those callbacks are recorded. The loop ends when a screen
		// starts nothing, or after five hops so that a cycle of screens cannot run forever. A
		// launcher that opens a main screen, which opens the prompt, yields three names.
		for (int hops = 0; intent != null && hops < 5; hops++) {
			started.add(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return started;
	}

	/**
	 * Runs under the ja resource qualifier. The first launch is expected to reach the prompt; the
	 * second, with the skip flag set in the same Preferences singleton, is not.
	 */
	@Test
	@Config(qualifiers = "ja")
	public void offeredOnFreshStartUnlessSkipped() throws Exception {
		assertTrue(launch().contains(EncourageKeyboardSettingActivity.class.getName()));
		Preferences.getInstance().setSkipEncourageKeyboard(true);
		assertFalse(launch().contains(EncourageKeyboardSettingActivity.class.getName()));
	}

	@Test
	public void stepsToCreatedTheme() throws Exception {
		// Resets the keyboard SDK before the screen is built, so the enable and select steps begin
		// from that reset state rather than from whatever another test left.
		KeyboardSDKTest.resetSdk();
		EncourageKeyboardSettingActivity activity = Robolectric.buildActivity(EncourageKeyboardSettingActivity.class).setup().get();
		((CheckBox) activity.findViewById(R.id.dontShowMe)).setChecked(true);
		// Ticking the box writes the skip preference at once, before any button is pressed.
		assertTrue(Preferences.getInstance().getSkipEncourageKeyboard());

		activity.findViewById(R.id.settingButton).performClick();
		ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivateKeyboardActivity.Type.ENABLED, enable.intent.getSerializableExtra("arg_type"));
		// Back without enabling: nothing further starts.
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

		// The same ENABLED request is answered again, now with OK, and the earlier cancel left the
		// screen able to take it. With the SDK helper given false, an OK result moves on to the
		// SELECTED step; with true, it moves on to FirstSettingsActivity.
		KeyboardSDKTest.enableKeyboard(false);
		shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult select = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivateKeyboardActivity.Type.SELECTED, select.intent.getSerializableExtra("arg_type"));
		KeyboardSDKTest.enableKeyboard(true);
		shadowOf(activity).receiveResult(select.intent, Activity.RESULT_OK, null);
		// FirstSettingsActivity answering OK is what makes the screen start the theme creator.
		answer(activity, FirstSettingsActivity.class, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CreateThemeActivity.class.getName(), create.intent.getComponent().getClassName());
		// The creator is handed 14 text colours, and its first line colour is transparent.
		assertEquals(14, create.intent.getIntegerArrayListExtra("arg_text_colors").size());
		assertEquals(Color.TRANSPARENT, (int) create.intent.getIntegerArrayListExtra("arg_line_colors").get(0));
		// An earlier theme and the one the screen created: only the new one is kept.
		KeyboardSDK sdk = KeyboardSDK.sharedInstance(activity);
		List<CustomTheme> created = new ArrayList<>();
		// addCustomTheme reports through its callback rather than returning, so waitFor blocks
		// until both callbacks have filled the list. The id used is whichever theme landed in the
		// second slot.
		for (int i = 0; i < 2; i++) {
			sdk.addCustomTheme(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), Color.WHITE, Color.BLACK,
					(success, theme) -> created.add(theme));
		}
		KeyboardSDKTest.waitFor(() -> created.size() == 2);
		String newId = created.get(1).getId();
		shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().putExtra("custom_theme_id", newId));

		// After the OK result carrying that id, one USER_IMAGE theme remains and it is the
		// returned one; the screen then shows its toast and finishes.
		List<CustomTheme> themes = sdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE);
		assertEquals(1, themes.size());
		assertEquals(newId, themes.get(0).getId());
		assertEquals(activity.getString(R.string.toast_finish_keyboard_editing), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
