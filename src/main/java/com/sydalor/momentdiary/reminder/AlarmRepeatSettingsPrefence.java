/*
 * Settings screen with seven checkboxes, day_0 to day_6, each mirroring one bit of
 * ReminderManager's repeat-days mask, with bit 0 for Sunday through bit 6 for Saturday. Every
 * click saves the updated mask at once. onStop reschedules the reminder with the new days if the
 * reminder is on.
 */
package com.sydalor.momentdiary.reminder;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.sydalor.momentdiary.R;

public class AlarmRepeatSettingsPrefence extends PreferenceActivity {
    CheckBoxPreference[] daysChbox;
    int repeatDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.alarm_repeat_pref);
        // On first use loadDays stores 0, so every box starts unchecked.
        repeatDays = ReminderManager.loadDays();
        daysChbox = new CheckBoxPreference[7];
        for (int i=0; i<7; i++) {
            daysChbox[i] = (CheckBoxPreference) findPreference("day_" + i);
            daysChbox[i].setChecked((repeatDays & (1 << i)) != 0);
            daysChbox[i].setOnPreferenceClickListener(clickListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReminderManager.setReminderIfReminderIsOn(this);
    }

    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            for (int i=0; i<7; i++) {
                if (preference == daysChbox[i]) {
                    CheckBoxPreference cb = (CheckBoxPreference)preference;
                    int mask = 1 << i;
                    // Clears bit i and then sets it again from the checkbox state. With mask 5
                    // (Sunday and Tuesday), unchecking day_2 gives 5 & ~4 = 1.
                    repeatDays = (repeatDays&(~mask)) | (cb.isChecked() ? mask : 0);
                    ReminderManager.setDays(repeatDays);
                    break;
                }
            }
            // Returning false leaves the click unhandled, so the default preference handling still
            // runs.
            return false;
        }
    };
}
