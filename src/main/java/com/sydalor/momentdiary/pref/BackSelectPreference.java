/*
 * Sets the backselect layout as its dialog layout in each of the four DialogPreference
 * constructors, so inflation from preference XML and construction in code give the same dialog.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.sydalor.momentdiary.R;

/**
 * Opens the background dialog: colour (key background) and background image.
 */
public class BackSelectPreference extends DialogPreference {
    /**
     * The form used when the preference is inflated from preference XML.
     */
    public BackSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.backselect);
    }

    public BackSelectPreference(Context context) {
        super(context);
        setDialogLayoutResource(R.layout.backselect);
    }

    public BackSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.backselect);
    }

    public BackSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.backselect);
    }
}
