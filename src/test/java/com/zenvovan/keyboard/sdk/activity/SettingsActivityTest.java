/*
 * Drives SettingsActivity's preference pages. The first test opens the user dictionary tool to add
 * and delete words, then clears the dictionary through a confirm dialog. The second uses the
 * software keyboard page's multi-choice feedback dialog and its toggle-time slider. page() idles
 * the main looper before each fragment lookup so fragment changes from earlier clicks have been
 * committed, and answerDialog builds on page() to tap a preference and press one button of the
 * dialog it opens.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.userdictionary.UserDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        KeyboardSDKTest.resetSdk();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Returns whichever preference fragment the container holds now. That changes after clicks
     * that open a sub-page, so callers fetch it again instead of keeping an old one.
     */
    private PreferenceFragmentCompat page() {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the preference and answers the dialog it opens with the given button.
     */
    private void answerDialog(String key, int button) {
        page().findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clearsUserDictionaryAfterAddingWord() {
        page().findPreference("pref_dictionary_user_dictionary_tool_key").performClick();
        // The preference starts the tool as a separate activity; its intent is replayed to build a
        // real UserDictionaryToolActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        UserDictionaryToolActivity tool = Robolectric.buildActivity(UserDictionaryToolActivity.class, started).setup().get();
        // Two entries are added. The list shows each as the word followed by its reading in
        // full-width brackets, and the second one added sits at position 1.
        for (String[] entry : new String[][] {{"えにっき", "絵日記"}, {"にっき", "日記"}}) {
            ((EditText) tool.findViewById(R.id.user_dictionary_reading)).setText(entry[0]);
            ((EditText) tool.findViewById(R.id.user_dictionary_word)).setText(entry[1]);
            tool.findViewById(R.id.user_dictionary_add_button).performClick();
        }
        ListView list = (ListView) tool.findViewById(R.id.user_dictionary_list);
        assertEquals("日記（にっき）", list.getAdapter().getItem(1));
        // A tapped word is deleted once confirmed.
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());

        // Opens the page that holds the clear preference; answerDialog then fetches that page
        // afresh.
        page().findPreference("pref_dictionary_clear_key").performClick();
        answerDialog("pref_clear_user_dictionary", DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the one remaining word, and only the positive button empties the
        // dictionary read back through UserDictionary.getInstance.
        assertEquals(1, UserDictionary.getInstance(activity).getEntries().size());
        answerDialog("pref_clear_user_dictionary", DialogInterface.BUTTON_POSITIVE);
        assertTrue(UserDictionary.getInstance(activity).getEntries().isEmpty());
    }

    @Test
    public void softwareKeyboardPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Opens the advanced page that holds the feedback and toggle-time preferences.
        page().findPreference("pref_software_keyboard_advanced_settings").performClick();
        // Each feedback item is its own boolean preference; a cancelled dialog writes nothing.
        page().findPreference("pref_feedback_key").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is ticked. The positive button then saves it under pref_sound_feedback_key, and
        // the haptic key, left unticked, is not written at all.
        alert.getListView().performItemClick(alert.getListView().getChildAt(1), 1, 1);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean("pref_sound_feedback_key", false));
        assertFalse(preferences.contains("pref_haptic_feedback_key"));
        page().findPreference("pref_feedback_key").performClick();
        ShadowLooper.idleMainLooper();
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getListView().performItemClick(alert.getListView().getChildAt(1), 1, 1);
        // Ticking item 1 again would turn sound off if it were saved; cancelling must keep the
        // earlier true.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean("pref_sound_feedback_key", false));

        // The toggle time slider runs from its offset 300 to 1500 and starts at progress 500 + 300.
        PreferenceFragmentCompat page = page();
        SeekBar seekBar = (SeekBar) page.getListView().findViewById(R.id.pref_seekbar_seekbar);
        assertEquals(1200, seekBar.getMax());
        assertEquals(500, seekBar.getProgress());
        assertEquals("800", ((TextView) page.getListView().findViewById(R.id.pref_seekbar_value)).getText().toString());
        seekBar.setProgress(100);
        // Progress 100 plus the offset 300 gives the stored 400. The value is written when
        // tracking stops, so the test calls onStopTrackingTouch after setProgress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(400, preferences.getInt("pref_toggle_timeout_key", 0));
    }
}
