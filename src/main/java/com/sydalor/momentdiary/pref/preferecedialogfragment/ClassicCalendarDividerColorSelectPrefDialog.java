/*
 * Binds the shared colour bars to the classic calendar's divider colour. The base dialog reads the
 * starting colour through loadColor and writes the chosen one through saveColor, both of which go
 * straight to the Preferences singleton.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The colour of the classic calendar's cell dividers.
 */
public class ClassicCalendarDividerColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    /**
     * The key is stored under the "key" argument, which the preference dialog fragment uses to
     * find the preference it belongs to.
     */
    public static ClassicCalendarDividerColorSelectPrefDialog newInstance(String key) {
        final ClassicCalendarDividerColorSelectPrefDialog fragment = new ClassicCalendarDividerColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getClassicCalendarCellDividerColor();
    }

    @Override
    protected void saveColor(int color) {
        Preferences.getInstance().setClassicCalendarCellDividerColor(color);
    }
}
