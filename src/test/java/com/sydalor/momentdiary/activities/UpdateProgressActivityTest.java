/*
 * Checks the old-table upgrade. UpdateServiceTest helpers create the old table with two rows, one
 * of them tied to an old photo, and UpdateProgressActivity binds the app's real service. The loop
 * advances the main looper until the screen finishes at 100%. After that the old table must be
 * gone and the list must show both diaries, newer first. tearDown clears the binding property so
 * that other tests do not bind real services.
 */
package com.sydalor.momentdiary.activities;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.services.UpdateServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateProgressActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void updateConvertsTheOldTablesTwoRowsIntoDiariesWhileTheScreenShowsProgress() throws Exception {
        // Old photo "7" is created first; the second old row names it by its last value.
        UpdateServiceTest.oldPhoto("7", 80, 40);
        UpdateServiceTest.createOldTable(new Object[]{"2013-05-01 12:34:56", "first old diary", 0, null},
                new Object[]{"2013-05-02 08:00:00", "old photo diary", 1, "7"});
        // Robolectric creates and binds the app's own service, as the system does.
        System.setProperty("robolectric.bindRealServices", "true");
        // The progress screens bind their service only while this flag is on (BaseProgressActivity).
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCloudSyncEnabled(true);

        UpdateProgressActivity progress = Robolectric.buildActivity(UpdateProgressActivity.class).setup().get();
        TextView percent = progress.findViewById(R.id.update_progress_num);
        // Each pass advances the looper clock by 100 ms and sleeps 10 ms for the service thread,
        // for at most 1000 passes.
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("the screen closes at 100", progress.isFinishing());
        assertEquals("100%", percent.getText().toString());
        assertFalse(UpdateServiceTest.oldTableExists());

        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // Both old rows became diaries: the May 2 photo diary comes first, the May 1 text diary
        // second.
        assertEquals(2, listView.getAdapter().getCount());
        assertTrue(DiaryListActivityTest.texts(listView, 0).contains("old photo diary"));
        assertTrue(DiaryListActivityTest.texts(listView, 1).contains("first old diary"));
    }
}
