/*
 * The four constructors only forward to DialogPreference and set no layout or list. The choice
 * among backups and the restore come from whatever handles this preference's dialog, not from this
 * class.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Lets the user pick one of the local backups and restores it.
 */
public class RestorePreference extends DialogPreference {
    public RestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestorePreference(Context context) {
        super(context);
    }

    public RestorePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RestorePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
