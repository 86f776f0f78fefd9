package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the classic calendar's text colour. PrefFragment picks the dialog by this
 * type.
 */
public class ClassicCalendarFontColorSelectPreference extends ColorSelectPreference {
    public ClassicCalendarFontColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicCalendarFontColorSelectPreference(Context context) {
        super(context);
    }

    public ClassicCalendarFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClassicCalendarFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
