/*
 * Tests the "past today" notice: a daily alarm at 18:00 starts PastTodayNotificationService. The
 * service posts a notification when a diary exists from the same day one year earlier; otherwise
 * it leaves the alarm in place. turnOnAndFire switches the notice on through the settings screen
 * and fires the scheduled alarm. Robolectric only records the service start, so it then runs the
 * service's onHandleIntent by hand. Tapping the notification opens the launcher in past-today
 * mode, which starts the main list and that day's list. The last test checks that an app start
 * re-arms the alarm once five days have passed since the last notice.
 */
package com.sydalor.momentdiary.presenter.past_today;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.MomentDiaryUtility;
import com.sydalor.momentdiary.MomentDiaryVanilla;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.core.DiaryListActivityTest;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.pref.PrefActivityTest;
import com.sydalor.momentdiary.pref.PrefFragment;
import com.sydalor.momentdiary.pref.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PastTodayNotificationServiceTest {

	/**
	 * One day in milliseconds, 86,400,000; the expected repeat interval of the alarm.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Stores a text-only diary whose saved date string and UTC time both come from date. Its group
	 * id is its own backup id.
	 */
	private static void insertDiary(String title, Calendar date) {
		Diary diary = new Diary();
		diary.setBackupId(MomentDiaryUtility.generateBackupID());
		diary.setGroupId(diary.getBackupId());
		diary.setCategory(Diary.Category.NO_FILE);
		diary.setDate(DateUtils.getDateStringForSave(date));
		diary.setUtc(date.getTime());
		diary.setTitle(title);
		diary.setCreated(new Date());
		diary.setUpdated(new Date());
		DiaryBizLogic.getInstance().insert(diary);
	}

	/** Turns the notice on in the settings and fires its alarm (the service it starts runs here). */
	private static ShadowAlarmManager.ScheduledAlarm turnOnAndFire() {
		PrefFragment settings = PrefActivityTest.openSettings();
		settings.findPreference("past_today_enabled").performClick();
		assertTrue(Preferences.getInstance().getIsPastTodayEnabled());
		// The alarm that turning the notice on just scheduled; if none had been set, this is null
		// and fireAlarm fails.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PastTodayNotificationService.class.getName(), started.getComponent().getClassName());
		// Creates the service from the recorded intent and calls onHandleIntent on the test
		// thread, so its notification and alarm changes are done on return.
		Robolectric.buildIntentService(PastTodayNotificationService.class, started).create().get()
				.onHandleIntent(started);
		return alarm;
	}

	@Test
	public void diaryOfAYearAgoTodayIsNotifiedAndListed() {
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		insertDiary("a year ago", yearAgo);
		// A diary dated today also exists, so the later check of one row shows that only the
		// year-old diary matches.
		DiaryListActivityTest.insertDiaries(1);

		ShadowAlarmManager.ScheduledAlarm alarm = turnOnAndFire();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The trigger time read in the local time zone falls at hour 18.
		assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(DAY, alarm.interval);

		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, shown.size());
		assertNotNull(notifications().getNotificationChannel(shown.get(0).getChannelId()));
		// Once told, the alarm rests.
		assertNull(alarms().peekNextScheduledAlarm());

		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("is_past_today_mode", false));
		Activity start = Robolectric.buildActivity(MomentDiaryVanilla.class, open).setup().get();
		// The list, and that day's list on top of it.
		Intent[] started = {shadowOf(start).getNextStartedActivity(), shadowOf(start).getNextStartedActivity()};
		// The two starts are taken in either order: whichever is not the main list must be the
		// past-today list.
		Intent past = started[0].getComponent().getClassName().equals(DiaryListActivity.class.getName()) ? started[1] : started[0];
		assertEquals(PastTodayDiaryListActivity.class.getName(), past.getComponent().getClassName());
		assertNotEquals(started[0].getComponent(), started[1].getComponent());
		PastTodayDiaryListActivity list = Robolectric.buildActivity(PastTodayDiaryListActivity.class, past).setup().get();
		ListView listView = list.findViewById(android.R.id.list);
		assertEquals(1, listView.getAdapter().getCount());
		assertTrue(DiaryListActivityTest.texts(listView, 0).contains("a year ago|"));
	}

	@Test
	public void withoutSuchDiaryNothingIsNotifiedAndTheAlarmStays() {
		Calendar yearAgoTomorrow = Calendar.getInstance();
		yearAgoTomorrow.add(Calendar.YEAR, -1);
		// One day off the anniversary, so no diary matches.
		yearAgoTomorrow.add(Calendar.DATE, 1);
		insertDiary("a year ago tomorrow", yearAgoTomorrow);
		DiaryListActivityTest.insertDiaries(1);

		turnOnAndFire();
		assertEquals(0, shadowOf(notifications()).size());
		// With nothing to tell, the daily alarm is left in place for the next day.
		assertNotNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void alarmIsArmedAgainAtAStartFiveDaysAfterTheLastNotice() {
		Application app = RuntimeEnvironment.getApplication();
		Preferences pref = Preferences.getInstance();
		// While the notice is off a start arms nothing.
		Robolectric.buildActivity(MomentDiaryVanilla.class).setup();
		assertNull(alarms().peekNextScheduledAlarm());

		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		insertDiary("a year ago", yearAgo);
		turnOnAndFire();
		// After a notice the flag that marks the alarm as set is cleared, matching the alarm being
		// gone.
		assertFalse(pref.getIsPastTodayAlarmSetted());

		// Four days later: still resting.
		Calendar published = Calendar.getInstance();
		// Four days since the last notice is not enough for a start to re-arm.
		published.add(Calendar.DATE, -4);
		pref.setPastTodayNotificationPublishedDate(published);
		Robolectric.buildActivity(MomentDiaryVanilla.class).setup();
		assertNull(alarms().peekNextScheduledAlarm());

		// Five days later a start arms it again, once.
		published.add(Calendar.DATE, -1);
		pref.setPastTodayNotificationPublishedDate(published);
		Robolectric.buildActivity(MomentDiaryVanilla.class).setup();
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertTrue(pref.getIsPastTodayAlarmSetted());
		// The re-armed alarm fires within the next day.
		assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() <= DAY);
		// A second start with an explicit intent does not add another alarm, so the count stays at
		// 1.
		Robolectric.buildActivity(MomentDiaryVanilla.class, new Intent(app, MomentDiaryVanilla.class)).setup();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
