package com.sydalor.momentdiary.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.zenvovan.keyboard.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MomentDiaryInputServiceTest {

	@Test
	public void typesIntoEditor() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText editText = new EditText(activity);
		activity.setContentView(editText);
		editText.requestFocus();
		MomentDiaryInputService service = Robolectric.buildService(MomentDiaryInputService.class).create().get();
		EditorInfo info = new EditorInfo();
		InputConnection connection = editText.onCreateInputConnection(info);
		ReflectionHelpers.callInstanceMethod(service, "doStartInput", ClassParameter.from(InputConnection.class, connection),
				ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
		service.showWindow(true);
		ShadowLooper.idleMainLooper();
		System.out.println("shown=" + service.isInputViewShown() + " ic=" + service.getCurrentInputConnection());
		assertNotNull(service.getKeyboardView());
		service.getKeyboardView().pressKey("a", 0);
		service.getKeyboardView().pressKey("b", 0);
		service.getKeyboardView().pressKey("c", 0);
		assertEquals("abc", editText.getText().toString());
	}
}
