/*
 * Robolectric tests for MomentDiaryInputService, the app's input method built on a keyboard SDK.
 * showKeyboard does by hand what the system does for a focused editor: it creates the service,
 * gives its window a token, starts input on the editor's InputConnection and shows the soft input.
 * keyboard and editor are helpers other tests reuse. One test types three keys into the editor;
 * the other confirms the launch dialog and expects MomentDiaryVanilla to be started in a new task.
 */
package com.sydalor.momentdiary.keyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.sydalor.momentdiary.MomentDiaryVanilla;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MomentDiaryInputServiceTest {

	@Before
	public void setUp() throws Exception {
		// Resets the SDK's shared state so each test starts from a fresh keyboard.
		KeyboardSDKTest.resetSdk();
	}

	/**
	 * Starts the input method as the system does for a focused editor, and shows its keyboard.
	 */
	public static MomentDiaryInputService showKeyboard(EditText editText, EditorInfo info) {
		MomentDiaryInputService service = Robolectric.buildService(MomentDiaryInputService.class).create().get();
		// This is the object the system would call; casting it to InputMethod lets the test call
		// startInput and showSoftInput directly.
		InputMethod inputMethod = (InputMethod) service.onCreateInputMethodInterface();
		// The system gives the window its token; its WindowContext step needs a display area Robolectric lacks.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mWindow"), "setToken",
				ClassParameter.from(IBinder.class, new Binder()));
		// The connection comes from the editor itself, so committed text lands in its Editable.
		InputConnection connection = editText.onCreateInputConnection(info);
		inputMethod.startInput(connection, info);
		inputMethod.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
		// Idled so the input view is created and shown before callers look up the keyboard.
		ShadowLooper.idleMainLooper();
		return service;
	}

	/** The keyboard the input view shows. */
	public static KeyboardView keyboard(MomentDiaryInputService service) {
		// Looked up in the service's window, where the input view lives.
		return (KeyboardView) service.getWindow().findViewById(R.id.input_view_keyboard_view);
	}

	public static EditText editor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The EditText sits in a set-up activity and takes focus, as an editor would when a
		// keyboard appears for it.
		EditText editText = new EditText(activity);
		activity.setContentView(editText);
		editText.requestFocus();
		return editText;
	}

	@Test
	public void typesIntoEditor() {
		EditText editText = editor();
		MomentDiaryInputService service = showKeyboard(editText, new EditorInfo());
		assertTrue(service.isInputViewShown());
		KeyboardView keyboard = keyboard(service);
		// Each press commits one character, so three presses give "abc".
		keyboard.pressKey("a", 0);
		keyboard.pressKey("b", 0);
		keyboard.pressKey("c", 0);
		assertEquals("abc", editText.getText().toString());
	}

	@Test
	public void launchAppDialogOpensApp() {
		MomentDiaryInputService service = showKeyboard(editor(), new EditorInfo());
		service.showLaunchAppDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(MomentDiaryVanilla.class.getName(), started.getComponent().getClassName());
		// A service has no task of its own, so the launch Intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
