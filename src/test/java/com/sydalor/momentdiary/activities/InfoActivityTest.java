/*
 * Checks which page InfoActivity's web view loads, depending on the calledFrom extra. The list,
 * calendar and settings callers get the FAQ; a tag caller, a null value or no extra at all get the
 * update log. loadedUrl builds the screen from an intent and returns Robolectric's record of the
 * last URL the web view loaded.
 */
package com.sydalor.momentdiary.activities;

import android.content.Intent;
import android.webkit.WebView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static String loadedUrl(Intent intent) {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void infoFromTheListShowsTheFaqAndCloses() {
        // The intent the list's info button sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // The list identifies itself by its simple class name.
        intent.putExtra("calledFrom", DiaryListActivity.class.getSimpleName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        WebView web = info.findViewById(R.id.webview);
        assertEquals(info.getString(R.string.uri_faq), shadowOf(web).getLastLoadedUrl());
        info.findViewById(R.id.button_close_info).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void calendarAndSettingsGetTheFaqAnyOtherCallerTheUpdateLog() {
        String faq = RuntimeEnvironment.getApplication().getString(R.string.uri_faq);
        String log = RuntimeEnvironment.getApplication().getString(R.string.uri_update_log);
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // null stores the extra with a null value, and the test expects it to be handled like the
        // tag caller: the update log.
        for (String caller : new String[]{"CalendarActivity", "PrefActivity", "TagActivity", null}) {
            Intent intent = new Intent(plain).putExtra("calledFrom", caller);
            // The caller is the assertion message; String.valueOf turns null into "null".
            assertEquals(String.valueOf(caller), "TagActivity".equals(caller) || caller == null ? log : faq, loadedUrl(intent));
        }
        // An intent with no calledFrom extra at all also gets the update log.
        assertEquals(log, loadedUrl(plain));
    }
}
