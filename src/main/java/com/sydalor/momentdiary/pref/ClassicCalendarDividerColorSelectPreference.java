package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the colour of the classic calendar's cell dividers. PrefFragment picks the dialog by this
 * type.
 */
public class ClassicCalendarDividerColorSelectPreference extends ColorSelectPreference {
    public ClassicCalendarDividerColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicCalendarDividerColorSelectPreference(Context context) {
        super(context);
    }

    public ClassicCalendarDividerColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClassicCalendarDividerColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
