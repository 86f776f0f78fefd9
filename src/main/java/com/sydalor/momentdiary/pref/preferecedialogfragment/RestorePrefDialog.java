/*
 * Lets the user pick a local backup and restore it. onPrepareDialogBuilder loads the list from
 * LocalBackupManager into backups and shows the file names as single-choice items, with
 * checkedIndex tracking the pick. onDialogClosed reads both fields and, after the storage check,
 * passes the chosen file to LocalBackupTasks.restore.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.LocalBackupManager;

import java.io.File;
import java.util.List;

/**
 * Lists the local backups, newest first; the chosen one replaces the diaries and pictures when
 * OK is pressed.
 */
public class RestorePrefDialog extends PreferenceDialogFragmentCompat {

    private List<File> backups;
    /**
     * Starts at 0, so pressing OK without touching the list restores the first entry.
     */
    private int checkedIndex = 0;

    public static RestorePrefDialog newInstance(String key) {
        final RestorePrefDialog fragment = new RestorePrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        backups = LocalBackupManager.listBackups();
        if (backups.isEmpty()) {
            builder.setMessage(R.string.pref_toast_msg_no_backup);
            // A null button text leaves the dialog without a positive button, so the user can only
            // dismiss the message.
            builder.setPositiveButton(null, null);
            return;
        }
        String[] names = new String[backups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = backups.get(i).getName();
        }
        builder.setSingleChoiceItems(names, checkedIndex, (dialog, which) -> checkedIndex = which);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // backups is null if the builder was never prepared and empty when there was nothing to
        // list; both cases do nothing.
        if (!positiveResult || backups == null || backups.isEmpty()
                || !LocalBackupTasks.checkStorage(getActivity())) {
            return;
        }
        LocalBackupTasks.restore(getActivity(), backups.get(checkedIndex));
    }
}
