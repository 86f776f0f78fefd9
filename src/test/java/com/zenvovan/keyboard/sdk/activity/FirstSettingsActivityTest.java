/*
 * Walks the first-run settings screen by clicking its side arrows and then the English QWERTY
 * option, presses next, and checks the layout and input-style values written to default shared
 * preferences and that the activity finishes with RESULT_OK.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingsActivityTest {

    @Test
    public void picksLayout() throws Exception {
        KeyboardSDKTest.resetSdk();
        FirstSettingsActivity activity = Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();
        // Right twice reaches the last page (godan) and stays there; left goes back to QWERTY.
        for (int id : new int[] {R.id.input_style_right_side_view, R.id.input_style_right_side_view,
                R.id.input_style_right_side_view, R.id.input_style_left_side_view, R.id.english_qwerty_layout}) {
            activity.findViewById(id).performClick();
            // Idling after each click lets page changes posted to the main looper run before the
            // next click.
            ShadowLooper.idleMainLooper();
        }
        activity.findViewById(R.id.next_button).performClick();
        // The values are read only after the next click, so it is that click that must store them.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("QWERTY", preferences.getString("pref_portrait_keyboard_layout_key", null));
        assertEquals("TOGGLE_FLICK", preferences.getString("pref_portrait_input_style_key", null));
        assertTrue(preferences.getBoolean("pref_portrait_qwerty_layout_for_alphabet_key", false));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
