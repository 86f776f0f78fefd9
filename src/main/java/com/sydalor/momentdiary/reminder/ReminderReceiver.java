/*
 * Handles the reminder alarms set by ReminderManager. If the reminder has been turned off, it
 * cancels the remaining alarms. Otherwise it posts the reminder notification, and first stops the
 * reminder when the alarm was the one-shot kind, so the reminder is then recorded as off.
 */
package com.sydalor.momentdiary.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.Log;

/**
 *  알람을 울리기 위한 클래스
 */
public class ReminderReceiver extends BroadcastReceiver {

    /**
     *  on receive the intent, do
     *      cancel the reminder if the reminder is off
     *      push the notification if reminder is on
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ReminderManager.isOnReminder()) {
            Log.d("receive", "stop");
            ReminderManager.stopReminder(context);
        } else {
            Log.d("receive", "notification");
            // Only the one-shot alarm carries type day_of_week_0, so weekly alarms keep firing;
            // every intent ReminderManager creates has a type.
            if (intent.getType().equals(ReminderManager.INTENT_TYPE_ONCE)) {
                ReminderManager.stopReminder(context);
            }
            this.pushNotification(context);
        }
    }

    public void pushNotification(Context context) {

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent toMomentDiaryIntent = context.getPackageManager().getLaunchIntentForPackage(ProductManager.PACKAGE_NAME);
        // Request code 0 with no flags returns the same PendingIntent for every reminder
        // notification.
        PendingIntent toMomentDiaryPendingIntent = PendingIntent.getActivity(context, 0, toMomentDiaryIntent, 0);

        Notification notification = new NotificationCompat.Builder(context, "momentdiary_complete_channel")
                .setContentTitle(context.getResources().getString(R.string.reminder_notification_title))
                .setContentText(context.getResources().getString(R.string.reminder_notification_msg))
                .setSmallIcon(R.drawable.reminder_and_services_icon_notification_complete)
                .setContentIntent(toMomentDiaryPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();

        // The app_name resource id works as a fixed notification id, so a newer reminder replaces
        // one still showing instead of stacking.
        mNotificationManager.notify(R.string.app_name, notification);
    }
}
