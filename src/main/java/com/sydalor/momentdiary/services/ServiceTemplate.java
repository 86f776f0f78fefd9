package com.sydalor.momentdiary.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

/**
 * Base of services that report their work in the status bar: an ongoing notification with a
 * progress bar while they work, then a plain one with the result.
 */
public abstract class ServiceTemplate extends Service {

    private static final String PROGRESS_CHANNEL = "momentdiary_progress_channel";
    private static final String COMPLETE_CHANNEL = "momentdiary_complete_channel";

    private final SparseArray<NotificationCompat.Builder> ongoing = new SparseArray<>();

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the ongoing notification id, titled titleId, with tickerId as its text. */
    protected void showOngoingNotification(int id, int titleId, int tickerId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PROGRESS_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getText(titleId))
                .setContentText(getText(tickerId))
                .setTicker(getText(tickerId))
                .setOngoing(true)
                .setProgress(0, 0, true);
        ongoing.put(id, builder);
        getNotificationManager().notify(id, builder.build());
    }

    /** Moves the progress bar of the ongoing notification id. */
    protected void updateNotification(int id, int progress, int max) {
        NotificationCompat.Builder builder = ongoing.get(id);
        if (builder == null) {
            return;
        }
        builder.setProgress(max, progress, false);
        getNotificationManager().notify(id, builder.build());
    }

    /** Replaces notification id with a finished one: titleId over textId. */
    protected void showNotification(int id, int tickerId, int titleId, int textId) {
        ongoing.remove(id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, COMPLETE_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentTitle(getText(titleId))
                .setContentText(getText(textId))
                .setTicker(getText(tickerId))
                .setAutoCancel(true);
        getNotificationManager().notify(id, builder.build());
    }
}
