/*
 * Each of the four constructors calls super and then sets passcode_edit as the dialog layout, so
 * every way of creating the preference opens the same passcode form. The preference stores nothing
 * itself; the new passcode and hint are read and saved by whoever binds that layout.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.sydalor.momentdiary.R;

/**
 * Opens the dialog that changes the passcode and its hint.
 */
public class PasscodeEditPreference extends DialogPreference {
    /**
     * This is the XML-inflation constructor; calling setDialogLayoutResource after super overrides
     * any dialog layout named in the attributes.
     */
    public PasscodeEditPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.passcode_edit);
    }

    public PasscodeEditPreference(Context context) {
        super(context);
        setDialogLayoutResource(R.layout.passcode_edit);
    }

    public PasscodeEditPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.passcode_edit);
    }

    public PasscodeEditPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.passcode_edit);
    }
}
