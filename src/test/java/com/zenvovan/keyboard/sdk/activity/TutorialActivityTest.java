/*
 * Runs the tutorial with storage permissions granted and the keyboard enabled, presses the next
 * button on each of its five pages in turn, and then checks the portrait layout preferences it
 * leaves and that the activity finishes with RESULT_OK.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;

import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void fivePagesToTheEnd() throws Exception {
        KeyboardSDKTest.resetSdk();
        // Storage allowed, keyboard enabled and selected: each page's step is done at once.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KeyboardSDKTest.enableKeyboard(true);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The tutorial is a fragment in the container, and its ViewPager pages are that fragment's
        // child fragments.
        Fragment tutorial = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        for (int page = 0; page < 5; page++) {
            // Each next click must move the pager exactly one page, so its position equals the
            // loop index.
            assertEquals(page, pager.getCurrentItem());
            // This tag format is the one FragmentPagerAdapter gives its page fragments, which is
            // how the current page's fragment is found.
            Fragment current = tutorial.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
            current.getView().findViewById(R.id.next_button).performClick();
            // Idling lets the page change run before the next pass reads getCurrentItem.
            ShadowLooper.idleMainLooper();
        }
        // The input style page keeps the first layout, 12 keys.
        assertEquals("TWELVE_KEYS", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_portrait_keyboard_layout_key", null));
        // The default of true makes this assertion fail if the key was never written, so it checks
        // that false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_portrait_qwerty_layout_for_alphabet_key", true));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
