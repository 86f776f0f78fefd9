package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the diary text colour on the list (key font_color). PrefFragment picks the dialog by this
 * type.
 */
public class DiaryFontColorSelectPreference extends ColorSelectPreference {
    public DiaryFontColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiaryFontColorSelectPreference(Context context) {
        super(context);
    }

    public DiaryFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiaryFontColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
