/*
 * Tests the weekly reminder. ReminderManager stores an hour, a minute and a weekday bit mask. It
 * sets one alarm a week apart for each chosen weekday, or a single alarm that rings once when no
 * day is chosen. The first test sets the days and time through the settings screen and its
 * repeat-days activity, turns the reminder on, fires an alarm, acts out a reboot and turns it off.
 * The second test calls the static API directly. ReminderManager holds its preferences and
 * AlarmManager in static fields, so the tests use reflection to clear them before each test and to
 * read the alarms. The default time zone is UTC for each test and is put back afterwards.
 */
package com.sydalor.momentdiary.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.PrefActivityTest;
import com.sydalor.momentdiary.pref.PrefFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {

	/**
	 * One week in milliseconds, 604,800,000; the expected repeat interval of each weekday alarm.
	 */
	private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	/**
	 * ReminderManager keeps the "Alarm" preferences and the AlarmManager of the first application
	 * that loaded it (one per process in the app, one per test JVM here): start from empty ones.
	 */
	private TimeZone zone;

	@Before
	public void clearReminder() throws Exception {
		// The weekly alarms are a fixed 7 days apart; a clock change within the week would move them.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		((SharedPreferences) field("pref")).edit().clear().commit();
		// The static AlarmManager lives longer than a single test, so alarms left by an earlier
		// test are cancelled here.
		alarmManager().cancelAll();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Reads a private static field by name. A renamed field makes getDeclaredField throw, which
	 * fails every test in the class.
	 */
	private static Object field(String name) throws Exception {
		Field field = ReminderManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static AlarmManager alarmManager() throws Exception {
		return (AlarmManager) field("am");
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() throws Exception {
		// Copies the shadow's list so the test can iterate and index it while later calls change
		// the scheduled alarms.
		return new ArrayList<>(shadowOf(alarmManager()).getScheduledAlarms());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void reminderAt21OnTwoWeekdaysRingsAndSurvivesRebootUntilTurnedOff() throws Exception {
		PrefFragment settings = PrefActivityTest.openSettings();
		// Repeat on Monday and Wednesday.
		settings.findPreference("remind_repeat").performClick();
		Intent repeat = shadowOf(settings.getActivity()).getNextStartedActivity();
		assertEquals(AlarmRepeatSettingsPrefence.class.getName(), repeat.getComponent().getClassName());
		ActivityController<AlarmRepeatSettingsPrefence> days =
				Robolectric.buildActivity(AlarmRepeatSettingsPrefence.class, repeat).setup();
		ListView list = days.get().getListView();
		// In the list Sunday is row 0, so rows 1 and 3 are Monday and Wednesday.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(3), 3, 3);
		// The repeat activity is taken through to destroy. The chosen days are then read back
		// through the settings summary after onResume.
		days.pause().stop().destroy();
		// At 21:00.
		settings.findPreference("remind_time").performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(21, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time summary is shown as hour, " : ", minute, each with two digits.
		assertEquals("21 : 00", settings.findPreference("remind_time").getSummary().toString());
		settings.onResume();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_date_mon) + " "
				+ RuntimeEnvironment.getApplication().getString(R.string.common_date_wed),
				settings.findPreference("remind_repeat").getSummary().toString());
		// Setting the days and the time schedules nothing while the reminder is off.
		assertTrue(alarms().isEmpty());

		// Turns the reminder on, which sets one weekly alarm for each chosen weekday.
		settings.findPreference("reminder").performClick();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		List<Integer> weekdays = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, at.get(Calendar.MINUTE));
			assertEquals(WEEK, alarm.interval);
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
			weekdays.add(at.get(Calendar.DAY_OF_WEEK));
		}
		assertTrue(weekdays.contains(Calendar.MONDAY));
		assertTrue(weekdays.contains(Calendar.WEDNESDAY));

		// The alarm rings: the reminder shows on a channel the app made, and it opens the app.
		shadowOf(alarmManager()).fireAlarm(alarms.get(0));
		ShadowLooper.idleMainLooper();
		List<Notification> shown = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, shown.size());
		assertNotNull(notifications().getNotificationChannel(shown.get(0).getChannelId()));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reminder_notification_title),
				shadowOf(shown.get(0)).getContentTitle());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		// Firing one weekly alarm leaves both alarms scheduled.
		assertEquals(2, alarms().size());

		// A reboot loses the alarms; the boot broadcast sets them again.
		alarmManager().cancelAll();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(2, alarms().size());

		// A second click turns the reminder off and cancels both alarms.
		settings.findPreference("reminder").performClick();
		assertTrue(alarms().isEmpty());
		assertFalse(ReminderManager.isOnReminder());
	}

	@Test
	public void weekdayMaskRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Bit i is weekday i + 1 of Calendar, Sunday first.
		ReminderManager.setDays(ReminderManager.DAY_SUN | ReminderManager.DAY_FRI);
		// DAY_WEEKEND returns false although Sunday is set. So loadDays is true only when every
		// bit of its argument is in the stored mask.
		assertTrue(ReminderManager.loadDays(ReminderManager.DAY_SUN));
		assertTrue(ReminderManager.loadDays(ReminderManager.DAY_FRI));
		assertFalse(ReminderManager.loadDays(ReminderManager.DAY_SAT));
		assertFalse(ReminderManager.loadDays(ReminderManager.DAY_WEEKEND));

		// Every day: seven weekly alarms, all in the coming week.
		Calendar now = Calendar.getInstance();
		// The time is the current hour and minute, so today's alarm may fall earlier within this
		// minute; the bound below allows 60 seconds before now.
		ReminderManager.saveTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		ReminderManager.setDays(ReminderManager.DAY_EVERYDAY);
		ReminderManager.setReminder(app);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
		assertEquals(7, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			assertTrue(alarm.triggerAtTime > now.getTimeInMillis() - 60_000);
			assertTrue(alarm.triggerAtTime <= now.getTimeInMillis() + WEEK);
		}
		// Changing the days replaces the alarms.
		ReminderManager.setDays(ReminderManager.DAY_WEEKEND);
		// The reminder is still on from setReminder, so this call replaces the seven alarms with
		// the two weekend ones.
		ReminderManager.setReminderIfReminderIsOn(app);
		assertEquals(2, alarms().size());

		// No day: one alarm that rings once, and after it the reminder is off.
		ReminderManager.setDays(ReminderManager.DAY_NONE);
		ReminderManager.setReminder(app);
		alarms = alarms();
		assertEquals(1, alarms.size());
		// An interval of 0 marks the single alarm that does not repeat.
		assertEquals(0, alarms.get(0).interval);
		assertTrue(alarms.get(0).triggerAtTime - now.getTimeInMillis() < 24L * 60 * 60 * 1000);
		shadowOf(alarmManager()).fireAlarm(alarms.get(0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(notifications()).size());
		// After the single alarm rings, the reminder reads as off, so the next call schedules
		// nothing.
		assertFalse(ReminderManager.isOnReminder());
		ReminderManager.setReminderIfReminderIsOn(app);
		assertTrue(alarms().isEmpty());

		// The settings summary names the days, or the usual groups.
		ReminderManager.setDays(ReminderManager.DAY_WEEKDAYS);
		// The mask is set before the screen opens, so the summary shows the weekdays group name
		// and not a list of days.
		PrefFragment settings = PrefActivityTest.openSettings();
		assertEquals(app.getString(R.string.common_date_weekdays), settings.findPreference("remind_repeat").getSummary());
		ReminderManager.setDays(ReminderManager.DAY_WEEKEND);
		settings.onResume();
		assertEquals(app.getString(R.string.common_date_weekend), settings.findPreference("remind_repeat").getSummary());
		ReminderManager.setDays(ReminderManager.DAY_NONE);
		settings.onResume();
		assertEquals(app.getString(R.string.reminder_repeat_none), settings.findPreference("remind_repeat").getSummary());
	}
}
