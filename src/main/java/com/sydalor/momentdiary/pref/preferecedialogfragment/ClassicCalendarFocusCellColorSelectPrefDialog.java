/*
 * Binds the shared colour bars to the classic calendar's focused-cell colour. The base dialog
 * calls loadColor to set the bars and saveColor with the chosen colour, and both pass straight to
 * the Preferences singleton.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The colour of the classic calendar's focused cell.
 */
public class ClassicCalendarFocusCellColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    /**
     * The "key" argument is how the preference dialog fragment finds its preference again,
     * including after it is recreated.
     */
    public static ClassicCalendarFocusCellColorSelectPrefDialog newInstance(String key) {
        final ClassicCalendarFocusCellColorSelectPrefDialog fragment = new ClassicCalendarFocusCellColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getClassicCalendarFocusCellColor();
    }

    @Override
    protected void saveColor(int color) {
        Preferences.getInstance().setClassicCalendarFocusCellColor(color);
    }
}
