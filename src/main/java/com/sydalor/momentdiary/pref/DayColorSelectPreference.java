package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the colour of the day text on the diary list (key dayCol). PrefFragment picks the dialog by this
 * type.
 */
public class DayColorSelectPreference extends ColorSelectPreference {
    public DayColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayColorSelectPreference(Context context) {
        super(context);
    }

    public DayColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DayColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
