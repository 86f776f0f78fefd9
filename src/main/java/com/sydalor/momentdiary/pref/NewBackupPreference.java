package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Confirms and writes a local backup of the diaries and pictures. The message comes from
 * android:dialogMessage.
 */
public class NewBackupPreference extends DialogPreference {
    public NewBackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewBackupPreference(Context context) {
        super(context);
    }

    public NewBackupPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewBackupPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
