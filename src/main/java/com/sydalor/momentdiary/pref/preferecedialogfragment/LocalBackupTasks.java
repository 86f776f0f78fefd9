/*
 * Runs the local backup and restore for the backup dialogs. checkStorage is called first, on the
 * UI thread, and gates both tasks. backup and restore each start an AsyncTask that calls
 * LocalBackupManager in the background. Back on the UI thread, the task shows a done or a failed
 * toast. Only an IOException turns into the failed result.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.LocalBackupManager;
import com.sydalor.momentdiary.storage.ExternalStorageManager;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.PermissionUtil;
import com.sydalor.momentdiary.utils.injection.Injection;

import java.io.File;
import java.io.IOException;

/**
 * The work of the local backup dialogs, run off the UI thread after the dialog has closed. The
 * result is told with a toast.
 */
class LocalBackupTasks {

    /**
     * The storage must be mounted and the app allowed to write it (asked for when the settings
     * open). Otherwise the user is told and nothing is done.
     */
    static boolean checkStorage(Context context) {
        // Both the runtime write permission and writable storage are needed; because of the
        // short-circuit, storage is not probed when the permission is missing.
        if (!PermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !Injection.getBean(ExternalStorageManager.class).canWriteStorage()) {
            Toast.makeText(context, R.string.common_toast_msg_cannot_write_storage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    static void backup(Context context) {
        // The task may finish after the dialog and its activity are gone, so it keeps only the
        // application context for the toast.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    LocalBackupManager.backup(appContext);
                    return true;
                } catch (IOException e) {
                    // The exception is only logged here; the user learns of the failure from the
                    // toast in onPostExecute.
                    Log.e(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // onPostExecute runs on the UI thread, where showing a toast is allowed.
                Toast.makeText(appContext, done ? R.string.pref_toast_msg_backup_done
                        : R.string.pref_toast_msg_backup_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * backup is final so that the anonymous task can read it on the worker thread.
     */
    static void restore(Context context, final File backup) {
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    LocalBackupManager.restore(appContext, backup);
                    return true;
                } catch (IOException e) {
                    Log.e(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                Toast.makeText(appContext, done ? R.string.pref_toast_msg_restore_done
                        : R.string.pref_toast_msg_restore_failed, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
