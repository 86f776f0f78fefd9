package com.sydalor.momentdiary.cloudbackup;

import android.app.Activity;
import android.content.Intent;

import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

/**
 * Automatic backup: when it runs (on start, on save), kept as bits of
 * Preferences.getAutoCloudbackupTiming(), and starting it.
 */
@Singleton
public class AutoCloudBackupManager {

    public enum Timing {
        ON_START, ON_SAVE;

        int bit() {
            return 1 << ordinal();
        }
    }

    @Inject
    private AccountBlzLogic accountBlzLogic;

    private final Preferences pref = Preferences.getInstance();

    public boolean getTiming(Timing timing) {
        return (pref.getAutoCloudbackupTiming() & timing.bit()) != 0;
    }

    public void setTiming(Timing timing, boolean on) {
        int timings = pref.getAutoCloudbackupTiming();
        pref.setAutoCloudbackupTiming(on ? timings | timing.bit() : timings & ~timing.bit());
    }

    /** Automatic backup needs a backup account. */
    public boolean canUseAutoCloudBackup() {
        return accountBlzLogic.getUserStatus() != AccountBlzLogic.UserStatus.UNREGISTERED;
    }

    /**
     * Starts a backup without asking; silent runs show no backup screen, only a progress dialog.
     * Nothing happens without an account or while a backup is running.
     */
    public void startAutoCloudbackup(Activity activity, boolean silent) {
        if (!canUseAutoCloudBackup() || CloudBackupManager.isRunning()) {
            return;
        }
        Intent intent = new Intent(activity, CloudBackupActivity.class);
        intent.putExtra(CloudBackupActivity.EXTRA_AUTO_CLOUDBACKUP, true);
        intent.putExtra(CloudBackupActivity.EXTRA_AUTO_CLOUDBACKUP_SILENT_MODE, silent);
        activity.startActivity(intent);
    }
}
