/*
 * Shows a preference screen with two check boxes that turn automatic cloud backup on or off for
 * app start and for save, and keeps them in step with AutoCloudBackupManager. onCreate fills the
 * manager field and builds the screen. onResume reloads each box from the manager, so a change
 * made elsewhere shows on return. Each click writes the box's new state back under its own Timing.
 */
package com.sydalor.momentdiary.cloudbackup;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.injection.Injection;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;

public class AutoCloudBackupPreference extends PreferenceActivity {

    @Inject
    private AutoCloudBackupManager autoCloudBackupManager;

    private CheckBoxPreference onStartCheckBox;
    private CheckBoxPreference onSaveCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fills the @Inject manager field, which onResume and the click listeners use.
        Injection.injectActivity(this, AutoCloudBackupPreference.class);
        addPreferencesFromResource(R.xml.auto_cloudbakcup_pref);
        onStartCheckBox = (CheckBoxPreference) findPreference("on_start");
        onSaveCheckBox = (CheckBoxPreference) findPreference("on_save");

        onStartCheckBox.setOnPreferenceClickListener(createClickListener(AutoCloudBackupManager.Timing.ON_START));
        onSaveCheckBox.setOnPreferenceClickListener(createClickListener(AutoCloudBackupManager.Timing.ON_SAVE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStartCheckBox.setChecked(autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_START));
        onSaveCheckBox.setChecked(autoCloudBackupManager.getTiming(AutoCloudBackupManager.Timing.ON_SAVE));
    }

    private Preference.OnPreferenceClickListener createClickListener(final AutoCloudBackupManager.Timing timing) {
        return preference -> {
            // A CheckBoxPreference flips its own state before this listener runs, so isChecked is
            // already the new value. Returning true marks the click as handled.
            autoCloudBackupManager.setTiming(timing, ((CheckBoxPreference) preference).isChecked());
            return true;
        };
    }
}
