package com.sydalor.momentdiary.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.sydalor.momentdiary.DeviceVariant;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudbackup.CloudBackupBlzLogic;
import com.sydalor.momentdiary.pref.AppPreferences;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The older cloud sync: a whole two-way sync of the diaries with the cloud account kept in
 * AppPreferences. Starting or binding it starts a sync unless one is running; bound clients read
 * the progress (0-100) through ICloudService. At the end it broadcasts
 * "com.sydalor.momentdiary.cloude.DONE" ("com.sydalor.momentdiary.au.cloude.DONE" on the carrier
 * edition).
 */
public class CloudService extends Service {

    private volatile int progress = 0;
    private volatile boolean running = false;

    private final CloudServiceStub binder = new CloudServiceStub() {
        @Override
        public int getProgress() {
            return progress;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        startSync();
        return binder;
    }

    private synchronized void startSync() {
        if (running) {
            return;
        }
        running = true;
        progress = 0;
        final AppPreferences prefs = AppPreferences.getInstance(this);
        String id = !TextUtils.isEmpty(prefs.getCloudId()) ? prefs.getCloudId() : prefs.getUserEmail();
        final CloudApiClient client = new CloudApiClient(id, prefs.getCloudPassword());
        new Thread(() -> {
            CloudBackupBlzLogic.SyncReport report = Injection.getBean(CloudBackupBlzLogic.class)
                    .syncAll(client, (done, total) -> progress = done * 100 / total);
            if (report != null && report.errorCount == 0) {
                String now = isoNow();
                prefs.setLastUploadTime(now);
                prefs.setLastDownloadTime(now);
                progress = 100;
            }
            prefs.setCloudSyncing(false);
            running = false;
            sendBroadcast(new Intent(DeviceVariant.isCarrierEdition(this)
                    ? "com.sydalor.momentdiary.au.cloude.DONE" : "com.sydalor.momentdiary.cloude.DONE")
                    .setPackage(getPackageName()));
            stopSelf();
        }, "CloudService").start();
    }

    /** The time cursors of the older sync are strings like "2013-05-01T03:34:56+0000". */
    private static String isoNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
