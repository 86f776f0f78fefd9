package com.sydalor.momentdiary.cloudbackup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sydalor.momentdiary.utils.injection.Injection;

import java.util.Date;

/**
 * Runs the prepared backup (CloudBackupBlzLogic.executeSync) on its own thread and reports the end
 * through CloudBackupManager. Start it with the extra "start_date": the time, in milliseconds, the
 * backup was asked for.
 */
public class CloudBackupService extends Service {

    public static final String EXTRA_START_DATE = "start_date";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final long startDate = intent != null
                ? intent.getLongExtra(EXTRA_START_DATE, System.currentTimeMillis())
                : System.currentTimeMillis();
        CloudBackupManager.broadcastStatus(true);
        new Thread(() -> {
            CloudBackupBlzLogic.SyncReport report =
                    Injection.getBean(CloudBackupBlzLogic.class).executeSync(new Date(startDate));
            CloudBackupManager.notifyComplete(report.target, report.errorCount, report.errorCount == 0);
            stopSelf(startId);
        }, "CloudBackupService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
