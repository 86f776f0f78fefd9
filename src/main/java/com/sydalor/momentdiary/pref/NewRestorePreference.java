/*
 * The four constructors pass their arguments straight to DialogPreference and set no layout. The
 * dialog therefore shows only the title, buttons and android:dialogMessage from the XML, and the
 * restore happens where the dialog's result is handled.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Confirms and restores the newest local backup. The message comes from android:dialogMessage.
 */
public class NewRestorePreference extends DialogPreference {
    public NewRestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewRestorePreference(Context context) {
        super(context);
    }

    public NewRestorePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewRestorePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
