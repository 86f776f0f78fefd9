/*
 * Sets pref_seekbar_dialog, the same layout CardAlphaPreference uses, as its dialog layout in each
 * of the four DialogPreference constructors, so inflation from XML and construction in code both
 * give that dialog.
 */
package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.sydalor.momentdiary.R;

/**
 * Opens a seek bar for the alpha of the classic calendar's cells.
 */
public class ClassicCalendarBackAlphaPreference extends DialogPreference {
    /**
     * The form used when the preference is inflated from preference XML.
     */
    public ClassicCalendarBackAlphaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.pref_seekbar_dialog);
    }

    public ClassicCalendarBackAlphaPreference(Context context) {
        super(context);
        setDialogLayoutResource(R.layout.pref_seekbar_dialog);
    }

    public ClassicCalendarBackAlphaPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.pref_seekbar_dialog);
    }

    public ClassicCalendarBackAlphaPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDialogLayoutResource(R.layout.pref_seekbar_dialog);
    }
}
