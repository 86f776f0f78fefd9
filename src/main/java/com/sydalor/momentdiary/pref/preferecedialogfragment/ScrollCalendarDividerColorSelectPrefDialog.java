/*
 * Edits the colour of the scroll calendar's cell dividers with no premium limit.
 * ColorSelectBasePrefDialog fills its RGB bars from loadColor and hands the picked colour to
 * saveColor on OK.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The colour of the scroll calendar's cell dividers.
 */
public class ScrollCalendarDividerColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    public static ScrollCalendarDividerColorSelectPrefDialog newInstance(String key) {
        final ScrollCalendarDividerColorSelectPrefDialog fragment = new ScrollCalendarDividerColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getScrollCalndarCellDividerColor();
    }

    @Override
    protected void saveColor(int color) {
        // The colour comes from Color.rgb, so its alpha is always 255.
        Preferences.getInstance().setScrollCalendarCellDividerColor(color);
    }
}
