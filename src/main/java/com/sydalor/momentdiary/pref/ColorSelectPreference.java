/*
 * Preference entry whose dialog is built from the colorselect layout. Each of the four
 * constructors passes its arguments to DialogPreference and then sets that layout, so the dialog
 * is the same whichever constructor inflation uses.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.sydalor.momentdiary.R;

public class ColorSelectPreference extends DialogPreference {
    public ColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.colorselect);
    }

    public ColorSelectPreference(Context context) {
        super(context);
        setDialogLayoutResource(R.layout.colorselect);
    }

    public ColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.colorselect);
    }

    public ColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.colorselect);
    }
}
