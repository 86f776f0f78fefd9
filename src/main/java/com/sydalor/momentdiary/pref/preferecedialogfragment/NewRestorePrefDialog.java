/*
 * Restores from the newest local backup after the user confirms. On OK it checks the storage, asks
 * LocalBackupManager for the newest backup and hands it to LocalBackupTasks.restore, which works
 * in the background.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.LocalBackupManager;

import java.io.File;

/**
 * Asks (the preference's dialog message), then replaces the diaries and pictures with the newest
 * local backup.
 */
public class NewRestorePrefDialog extends PreferenceDialogFragmentCompat {

    public static NewRestorePrefDialog newInstance(String key) {
        final NewRestorePrefDialog fragment = new NewRestorePrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || !LocalBackupTasks.checkStorage(getActivity())) {
            return;
        }
        File backup = LocalBackupManager.getNewestBackup();
        // With no backup at all the user gets a toast and nothing is restored.
        if (backup == null) {
            Toast.makeText(getActivity(), R.string.pref_toast_msg_no_backup, Toast.LENGTH_SHORT).show();
            return;
        }
        LocalBackupTasks.restore(getActivity(), backup);
    }
}
