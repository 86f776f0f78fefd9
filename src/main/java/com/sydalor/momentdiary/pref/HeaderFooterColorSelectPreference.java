package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Opens the colour dialog (layout colorselect) for the header and footer colour (key col). PrefFragment picks the dialog by this
 * type.
 */
public class HeaderFooterColorSelectPreference extends ColorSelectPreference {
    public HeaderFooterColorSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderFooterColorSelectPreference(Context context) {
        super(context);
    }

    public HeaderFooterColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderFooterColorSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
