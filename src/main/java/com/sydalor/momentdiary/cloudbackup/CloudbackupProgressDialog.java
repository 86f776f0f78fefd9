package com.sydalor.momentdiary.cloudbackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.sydalor.momentdiary.R;

/**
 * "Backing up" dialog shown while CloudBackupManager reports a running backup; it closes itself
 * when the backup ends. With hideable, a button hides it and the backup goes on in the background.
 */
public class CloudbackupProgressDialog extends ProgressDialog {

    private final CloudBackupManager.OnStatusChangeListener onComplete =
            (target, errorCount, success) -> dismiss();

    public CloudbackupProgressDialog(Context context, boolean hideable) {
        super(context);
        setTitle(R.string.cloud_backup_title);
        setMessage(context.getString(R.string.cloud_backup_msg_backing_up));
        setIndeterminate(true);
        setCancelable(false);
        if (hideable) {
            setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cloud_backup_hide_progress),
                    (dialog, which) -> dialog.dismiss());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CloudBackupManager.registerListener(onComplete);
        // The backup may have ended between the caller's check and now. Checked once the dialog
        // is up, since a dialog still being shown can't be dismissed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!CloudBackupManager.isRunning()) {
                dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        CloudBackupManager.unregisterListener(onComplete);
    }
}
