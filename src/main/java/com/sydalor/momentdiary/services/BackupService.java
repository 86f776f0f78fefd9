package com.sydalor.momentdiary.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The running-service marker of the older local backup: pref.BackupPreference refuses to switch
 * while a service of this class runs. The backups themselves are made by the settings' backup
 * dialogs.
 */
public class BackupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
