/*
 * Edits the colour of the day text with no premium limit: ColorSelectBasePrefDialog sets its RGB
 * bars from loadColor and, on OK, passes the picked colour to saveColor.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The colour of the day text on the diary list (key dayCol).
 */
public class DayColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    public static DayColorSelectPrefDialog newInstance(String key) {
        final DayColorSelectPrefDialog fragment = new DayColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getDayColor();
    }

    @Override
    protected void saveColor(int color) {
        // The colour comes from Color.rgb, so its alpha is always 255.
        Preferences.getInstance().setDaycolor(color);
    }
}
