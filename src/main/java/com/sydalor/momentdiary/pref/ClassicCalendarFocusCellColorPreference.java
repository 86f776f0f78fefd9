package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the colour of the classic calendar's focused cell. PrefFragment picks the dialog by this
 * type.
 */
public class ClassicCalendarFocusCellColorPreference extends ColorSelectPreference {
    public ClassicCalendarFocusCellColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicCalendarFocusCellColorPreference(Context context) {
        super(context);
    }

    public ClassicCalendarFocusCellColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClassicCalendarFocusCellColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
