package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

import com.sydalor.momentdiary.cloudbackup.CloudBackupActivity;

/**
 * Explains cloud backup (the preference's dialog message). OK opens the cloud backup screen, which
 * sends a user without an account on to registration.
 */
public class SignupPrefDialog extends PreferenceDialogFragmentCompat {

    public static SignupPrefDialog newInstance(String key) {
        final SignupPrefDialog fragment = new SignupPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            startActivity(new Intent(getActivity(), CloudBackupActivity.class));
        }
    }
}
