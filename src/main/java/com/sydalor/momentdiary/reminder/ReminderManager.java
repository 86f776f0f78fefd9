/*
 * Keeps the diary reminder settings in the "Alarm" SharedPreferences and turns them into
 * AlarmManager alarms aimed at ReminderReceiver. Days are a 7-bit mask, Sunday in bit 0 through
 * Saturday in bit 6, and 0 means a one-shot reminder. setReminder first cancels what the last call
 * scheduled, using the mask saved under remindDays. It then sets either one alarm or one weekly
 * repeating alarm per selected day, and records the reminder as on. Alarms differ only by the
 * intent type "day_of_week_" plus the day bit, so setting and cancelling must build the same type
 * for the same day.
 */
package com.sydalor.momentdiary.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.utils.Log;

import java.util.Calendar;
import java.util.Date;

public class ReminderManager {
    public final static int DAY_NONE = 0;
    public final static int DAY_SUN = 1;
    public final static int DAY_MON = 2;
    public final static int DAY_TUE = 4;
    public final static int DAY_WED = 8;
    public final static int DAY_THU = 16;
    public final static int DAY_FRI = 32;
    public final static int DAY_SAT = 64;
    /**
     * All seven day bits set.
     */
    public final static int DAY_EVERYDAY = 127;
    
    public final static int DAY_WEEKDAYS = DAY_MON | DAY_TUE | DAY_WED | DAY_THU | DAY_FRI;
    public final static int DAY_WEEKEND = DAY_SAT | DAY_SUN;
    
    /**
     * The intent type of the one-shot alarm (createPendingIntent with day 0); ReminderReceiver
     * stops the reminder when it sees it.
     */
    public final static String INTENT_TYPE_ONCE = "day_of_week_0";
    
    private static final int MS_DAY = 24*60*60*1000;
    /**
     * 604,800,000 ms is still below Integer.MAX_VALUE (2,147,483,647), so this int product does
     * not overflow.
     */
    private static final int MS_WEEK = MS_DAY*7;
    
    /**
     * Both fields are created when the class first loads, so App.getContext() must already return
     * a context by then.
     */
    private final static SharedPreferences pref =
            App.getContext().getSharedPreferences("Alarm", 0);
    
    private final static AlarmManager am =
            (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);

    private static final String PREF_KEY_REMIND_DAYS = "remindDays";
    private static final String PREF_KEY_REMINDER = "reminder";
    private static final String PREF_KEY_DAYS = "days";
    private static final String PREF_KEY_HOUR = "hour";
    private static final String PREF_KEY_MIN = "min";
    private static final String PREF_KEY_ON_REMINDER = "onReminder";

    
    /**
     * With no saved time, loadHour and loadMin fall back to the current hour and minute.
     */
    public static int loadHour() {
        Calendar calendar = Calendar.getInstance();
        return pref.getInt(PREF_KEY_HOUR, calendar.get(Calendar.HOUR_OF_DAY));
    }
    
    public static int loadMin() {
        Calendar calendar = Calendar.getInstance();
        return pref.getInt(PREF_KEY_MIN, calendar.get(Calendar.MINUTE));
    }
    
    public static int loadDays() {
        // On first read, 0 (no days, one-shot) is stored, so later calls read the saved value.
        int days = pref.getInt(PREF_KEY_DAYS, -1); // -1: not stored yet
        if (days == -1) {
            days = 0;
            setDays(days);
        }
        return days;
    }
    
    /**
     * Tells whether one DAY_ bit is set in the stored mask, by taking bits off from Saturday
     * downward. Mask 37 (32 + 4 + 1) sets the flags for Friday, Tuesday and Sunday, so DAY_TUE
     * gives true and DAY_MON gives false. Any argument that is not a single DAY_ constant returns
     * false.
     */
    public static boolean loadDays(int day) {
        int days = loadDays();
        boolean[] flags = new boolean[7];
        for (int i=0; i<flags.length; i++) {
            flags[i] = false;
        }
        if (days >= DAY_SAT) {
            flags[6] = true;
            days -= DAY_SAT;
        }
        if (days >= DAY_FRI) {
            flags[5] = true;
            days -= DAY_FRI;
        }
        if (days >= DAY_THU) {
            flags[4] = true;
            days -= DAY_THU;
        }
        if (days >= DAY_WED) {
            flags[3] = true;
            days -= DAY_WED;
        }
        if (days >= DAY_TUE) {
            flags[2] = true;
            days -= DAY_TUE;
        }
        if (days >= DAY_MON) {
            flags[1] = true;
            days -= DAY_MON;
        }
        if (days >= DAY_SUN) {
            flags[0] = true;
        }
        boolean ret;
        if (day == DAY_SUN) ret = flags[0];
        else if (day == DAY_MON) ret = flags[1];
        else if (day == DAY_TUE) ret = flags[2];
        else if (day == DAY_WED) ret = flags[3];
        else if (day == DAY_THU) ret = flags[4];
        else if (day == DAY_FRI) ret = flags[5];
        else if (day == DAY_SAT) ret = flags[6];
        else ret = false;
        return ret;
    }
    
    public static void saveTime(int hour, int min) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_HOUR, hour);
        editor.putInt(PREF_KEY_MIN, min);
        // commit writes synchronously, so the values are saved before this returns.
        editor.commit();
    }
    
    public static void setDays(int days) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_DAYS, days);
        editor.commit();
    }
    
    public static boolean isOnReminder() {
        return pref.getBoolean(PREF_KEY_ON_REMINDER, false);
    }
    
    public static void setReminderIfReminderIsOn(Context context) {
        if (isOnReminder()) {
            setReminder(context);
        }
    }
    
    public static void setReminder(Context context) {
        // Cancels the alarms of the mask saved last time; days dropped from the mask would
        // otherwise keep firing.
        stopReminder(context); // remove the old alarms
        
        final int days = loadDays();
        final int hour = loadHour();
        final int min = loadMin();
        
        /* calendar objects */
        Calendar now = Calendar.getInstance();
        Calendar hhmm = (Calendar) now.clone();
        hhmm.set(Calendar.HOUR_OF_DAY, hour);
        hhmm.set(Calendar.MINUTE, min);
        hhmm.set(Calendar.SECOND, 0);
        hhmm.set(Calendar.MILLISECOND, 0);
        // Moves the time to Sunday of the current week as the Calendar defines it, so both
        // branches below start from a known weekday.
        hhmm.set(Calendar.DAY_OF_WEEK, 1);
        
        if (days == DAY_NONE) {
            // advance day by day until the reminder time is not in the past
            while (hhmm.compareTo(now) < 0) {
                hhmm.add(Calendar.DAY_OF_MONTH, 1);
            }
            setupRemind(context, DAY_NONE, hhmm.getTimeInMillis(), false);
        }
        else {
            for (int i=0; i<7; i++) {
                int day = 1 << i;
                if ((days & day) != 0) {
                    // Calendar weekdays run SUNDAY=1 to SATURDAY=7, so i + 1 matches bit i. Monday
                    // at 09:00 seen on a Wednesday is already past, so it starts one week later.
                    hhmm.set(Calendar.DAY_OF_WEEK, i + 1);
                    long startTime = hhmm.getTimeInMillis();
                    if (hhmm.compareTo(now) < 0) {
                        startTime += MS_WEEK;
                    }
                    setupRemind(context, day, startTime, true);
                }
            }
        }
        
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_ON_REMINDER, true);
        // Saves the mask that was actually scheduled, so stopReminder cancels exactly those alarms
        // even if the days setting changes in between.
        editor.putInt(PREF_KEY_REMIND_DAYS, days);
        editor.commit();
    }
    
    /**
     * A one-shot reminder uses set; each weekday reminder repeats every MS_WEEK from its own start
     * time.
     */
    private static void setupRemind(
            Context context, int days, long startTime, boolean isRepeat) {
        PendingIntent pi = createPendingIntent(context, days);
        Date date = new Date(startTime);
        Log.i("ReminderManager", "set remind at: " + date.toString()
                + " (" + days + ")");
        if (isRepeat) am.setRepeating(
                AlarmManager.RTC_WAKEUP, startTime, MS_WEEK, pi);
        else am.set(AlarmManager.RTC_WAKEUP, startTime, pi);
    }
    
    /**
     * Does nothing unless the reminder is on and a scheduled mask is stored. It cancels the day-0
     * alarm, or one alarm per set bit as i walks 1, 2, 4 up to 64, then marks the reminder off and
     * resets the saved mask to -1.
     */
    public static void stopReminder(Context context) {
        if (isOnReminder()) {
            int days = pref.getInt(PREF_KEY_REMIND_DAYS, -1); // -1: not stored
            if (days != -1) {
                if (days == 0) {
                    Log.i("ReminderManager", "stop remind (0)");
                    PendingIntent pi = createPendingIntent(context, 0);
                    am.cancel(pi);
                }
                else {
                    for (int i=1; i<=DAY_SAT; i<<=1) {
                        if ((days & i) != 0) {
                            Log.i("ReminderManager", "stop remind (" + i + ")");
                            PendingIntent pi = createPendingIntent(context, i);
                            am.cancel(pi);
                        }
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(PREF_KEY_ON_REMINDER, false);
                editor.putBoolean(PREF_KEY_REMINDER, false);
                editor.putInt(PREF_KEY_REMIND_DAYS, -1);
                editor.commit();
            }
        }
    }
    
    /**
     * Every alarm uses request code 0. Intent matching compares the type, so the type alone keeps
     * the seven day alarms and the one-shot alarm apart.
     */
    private static PendingIntent createPendingIntent(Context context, int day) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setType("day_of_week_" + day);
        PendingIntent pintent = PendingIntent.getBroadcast(
                context, 0, intent, 0);
        return pintent;
    }
}
