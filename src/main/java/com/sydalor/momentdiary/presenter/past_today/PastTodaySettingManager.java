/*
 * Schedules, checks and cancels the daily alarm that starts PastTodayNotificationService, and
 * keeps the feature's state in Preferences. checkPastTodayAlarm sets the alarm only when the
 * feature is enabled, no alarm is recorded as set, and five days have passed since the last
 * notification. The service then calls shouldPublishNotificationNow,
 * notifyNotificationIsPublishedNow and cancelPastTodayAlarm in that order. The alarm-set flag is
 * what stops checkPastTodayAlarm from scheduling twice, so it must stay in step with AlarmManager.
 */
package com.sydalor.momentdiary.presenter.past_today;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.diary.TimeSpanDiaryFilter;
import com.sydalor.momentdiary.pref.Preferences;

import java.util.Calendar;

public class PastTodaySettingManager {

    /**
     * The daily trigger time is 18:00 in local time.
     */
    private static final int NOTIFICATION_PUBLISH_TIME_HOUR = 18;
    private static final int NOTIFICATION_PUBLISH_TIME_MINUTE = 0;
    /**
     * The minimum number of days between two notifications, checked in isEnoughTimeElapsed.
     */
    private static final int NOTIFICATION_PUBLISH_DAY_INTERVAL = 5;

    public static void setPastTodayAlarm() {
        Context ctx = App.getContext();
        Intent intent = new Intent(ctx, PastTodayNotificationService.class);
        // This uses the same intent and request code 0 as cancelPastTodayAlarm; the two
        // PendingIntents must match for the cancel to find this alarm.
        PendingIntent pIntent = PendingIntent.getService(ctx, 0, intent, 0);

        Calendar currentTime = Calendar.getInstance();
        Calendar initialTime = (Calendar) currentTime.clone();
        initialTime.set(Calendar.HOUR_OF_DAY, NOTIFICATION_PUBLISH_TIME_HOUR);
        initialTime.set(Calendar.MINUTE, NOTIFICATION_PUBLISH_TIME_MINUTE);
        initialTime.set(Calendar.SECOND, 0);
        initialTime.set(Calendar.MILLISECOND, 0);

        // If 18:00 today has passed or is exactly now, the first trigger moves to tomorrow. At
        // 19:10 it is tomorrow at 18:00; at 17:59 it is today at 18:00.
        if (currentTime.compareTo(initialTime) >= 0) {
            initialTime.add(Calendar.DATE, 1);
        }

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // 86,400,000 ms fits in an int, so the int product does not overflow before it widens to
        // long.
        long dayInMs = 1000 * 60 * 60 * 24;
        am.setRepeating(AlarmManager.RTC_WAKEUP, initialTime.getTimeInMillis(), dayInMs, pIntent);

        Preferences pref = Preferences.getInstance();
        pref.setIsPastTodayAlarmSetted(true);
    }

    public static void cancelPastTodayAlarm() {
        Context ctx = App.getContext();
        Intent intent = new Intent(ctx, PastTodayNotificationService.class);
        PendingIntent pIntent = PendingIntent.getService(ctx, 0, intent, 0);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pIntent);
        Preferences pref = Preferences.getInstance();
        pref.setIsPastTodayAlarmSetted(false);
    }

    public static void checkPastTodayAlarm() {
        Preferences pref = Preferences.getInstance();
        if (pref.getIsPastTodayEnabled() && !pref.getIsPastTodayAlarmSetted() && isEnoughTimeElapsed()) {
            setPastTodayAlarm();
        }
    }

    public static boolean shouldPublishNotificationNow() {
        return doesPastDiaryExist(getPastToday());
    }

    /**
     * Returns true when nothing was ever published. Otherwise it adds five days to the stored
     * instant and compares the result with now. A notification published on 1 March at 20:00 keeps
     * this false until 6 March at 20:00.
     */
    public static boolean isEnoughTimeElapsed() {
        boolean isEnoughTimeElapsed = true;
        Preferences preferences = Preferences.getInstance();
        Calendar lastPublishedDate = preferences.getPastTodayNotificationPublishedDate();
        if (lastPublishedDate != null) {
            Calendar nowCalendar = Calendar.getInstance();

            lastPublishedDate.add(Calendar.DAY_OF_MONTH, NOTIFICATION_PUBLISH_DAY_INTERVAL);
            if (nowCalendar.compareTo(lastPublishedDate) < 0) {
                isEnoughTimeElapsed = false;
            }
        }

        return isEnoughTimeElapsed;
    }

    @NonNull
    private static Calendar getPastToday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);

        return cal;
    }

    /**
     * Counts diaries in the span from midnight of pastToday to midnight of the next day; DATE + 1
     * rolls over month ends through the lenient Calendar.
     */
    private static boolean doesPastDiaryExist(@NonNull Calendar pastToday) {
        Calendar fromDate = Calendar.getInstance();
        fromDate.set(pastToday.get(Calendar.YEAR), pastToday.get(Calendar.MONTH), pastToday.get(Calendar.DATE), 0, 0, 0);
        fromDate.set(Calendar.MILLISECOND, 0);

        Calendar toDate = Calendar.getInstance();
        toDate.set(pastToday.get(Calendar.YEAR), pastToday.get(Calendar.MONTH), pastToday.get(Calendar.DATE) + 1, 0, 0, 0);
        toDate.set(Calendar.MILLISECOND, 0);

        DiaryBizLogic diaryBizLogic = DiaryBizLogic.getInstance();
        int diariesCount = diaryBizLogic.countDiaries(new TimeSpanDiaryFilter(fromDate, toDate));

        return (diariesCount > 0);
    }

    /**
     * Stores the current instant, which isEnoughTimeElapsed later measures its five-day interval
     * from.
     */
    public static void notifyNotificationIsPublishedNow() {
        Preferences preferences = Preferences.getInstance();
        preferences.setPastTodayNotificationPublishedDate(Calendar.getInstance());
    }
}
