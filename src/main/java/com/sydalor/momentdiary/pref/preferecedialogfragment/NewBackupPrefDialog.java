package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

/**
 * Asks (the preference's dialog message), then writes a new local backup of the diaries and
 * pictures (LocalBackupManager).
 */
public class NewBackupPrefDialog extends PreferenceDialogFragmentCompat {

    public static NewBackupPrefDialog newInstance(String key) {
        final NewBackupPrefDialog fragment = new NewBackupPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult && LocalBackupTasks.checkStorage(getActivity())) {
            LocalBackupTasks.backup(getActivity());
        }
    }
}
