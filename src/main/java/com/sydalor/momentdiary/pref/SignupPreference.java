/*
 * The four constructors forward to DialogPreference unchanged and set no layout. The dialog shows
 * the title, buttons and android:dialogMessage from XML, and going on to sign-up depends on how
 * the dialog's positive result is handled.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Explains cloud backup and leads to its sign-up. The message comes from android:dialogMessage.
 */
public class SignupPreference extends DialogPreference {
    public SignupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignupPreference(Context context) {
        super(context);
    }

    public SignupPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SignupPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
