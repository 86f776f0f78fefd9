package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the scroll calendar's text colour. PrefFragment picks the dialog by this
 * type.
 */
public class ScrollCalendarFontColorSelectPreference extends ColorSelectPreference {
    public ScrollCalendarFontColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCalendarFontColorSelectPreference(Context context) {
        super(context);
    }

    public ScrollCalendarFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollCalendarFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
