/*
 * Runs on the IntentService worker thread when the past-today alarm fires, and posts a
 * notification only if a diary exists for this date a year ago. After posting it records the
 * publish time and cancels the repeating alarm. Another notification can only follow once
 * PastTodaySettingManager.checkPastTodayAlarm sets the alarm again, which waits for the minimum
 * interval.
 */
package com.sydalor.momentdiary.presenter.past_today;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.sydalor.momentdiary.ProductManager;
import com.sydalor.momentdiary.R;

public class PastTodayNotificationService extends IntentService {

    /**
     * The system starts services through this no-argument constructor; the worker thread is named
     * after the class.
     */
    public PastTodayNotificationService() {
        super(PastTodayNotificationService.class.getSimpleName());
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PastTodayNotificationService(@NonNull String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // When no past diary is found nothing changes, so the daily alarm stays set and the check
        // runs again the next day.
        if (PastTodaySettingManager.shouldPublishNotificationNow()) {
            publishNotification();
            PastTodaySettingManager.notifyNotificationIsPublishedNow();
            PastTodaySettingManager.cancelPastTodayAlarm();
        }
    }

    private void publishNotification() {
        Intent toMomentDiaryIntent = getPackageManager().getLaunchIntentForPackage(ProductManager.PACKAGE_NAME);
        toMomentDiaryIntent.putExtra("is_past_today_mode", true);
        // The request code is random in 0 to 9999, so each notification usually gets its own
        // PendingIntent instead of reusing an earlier one.
        PendingIntent toMomentDiaryPendingIntent = PendingIntent.getActivity(this, (int) (Math.random() * 10000), toMomentDiaryIntent, 0);

        final Notification notification = new NotificationCompat.Builder(this, "momentdiary_complete_channel")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.past_today_notification_text))
                .setSmallIcon(R.drawable.icon_app)
                .setAutoCancel(true)
                .setContentIntent(toMomentDiaryPendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means a new past-today notification replaces one that is still showing.
        notificationManager.notify(0, notification);
    }
}
