/*
 * Checks what App.onCreate sets up, then follows the launcher. MomentDiaryVanilla forwards to
 * DiaryListActivity with the start flag and finishes, and the list shows the diaries stored
 * beforehand.
 */
package com.sydalor.momentdiary;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.Injection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheDiaryListWithTheStoredDiaries() {
		Application app = RuntimeEnvironment.getApplication();
		// App.onCreate ran whole: beans, package name and notification channels are in place.
		assertSame(Preferences.getInstance(), Injection.getBean(Preferences.class));
		assertEquals("com.sydalor.momentdiary", ProductManager.PACKAGE_NAME);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(notifications.getNotificationChannel("momentdiary_progress_channel"));
		assertNotNull(notifications.getNotificationChannel("momentdiary_complete_channel"));
		// Only the progress and complete channels exist. The plain channel id is never created.
		assertNull(notifications.getNotificationChannel("momentdiary_channel"));

		// Diaries are stored before launch, so the list reads them when it is set up.
		DiaryListActivityTest.insertDiaries(2);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MomentDiaryVanilla.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume, so the forward to the list has already happened
		// when get() returns.
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class, launch).setup().get();
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(DiaryListActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("is_start_from_momentdiary", false));
		assertTrue(start.isFinishing());

		DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class, main).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(2, listView.getAdapter().getCount());
		// Row 0 holds "diary 2", the second diary inserted.
		String row = DiaryListActivityTest.texts(listView, 0);
		assertTrue(row, row.contains("diary 2"));
	}
}
