package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the colour of the scroll calendar's cell dividers. PrefFragment picks the dialog by this
 * type.
 */
public class ScrollCalendarDividerColorSelectPreference extends ColorSelectPreference {
    public ScrollCalendarDividerColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCalendarDividerColorSelectPreference(Context context) {
        super(context);
    }

    public ScrollCalendarDividerColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollCalendarDividerColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
