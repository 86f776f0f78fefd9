/*
 * Provides a seek bar dialog whose range is the full alpha span from 0 to 255. The bar's value is
 * passed to Preferences unchanged in both directions, unlike CardAlphaPrefDialog, which stores an
 * offset from its minimum.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The alpha of the classic calendar's cells (key classic_calendar_back_alpha).
 */
public class ClassicCalendarBackAlphaPrefDialog extends SeekBarBasePrefDialog {

    /**
     * The preference key goes into the "key" argument, which the preference dialog fragment uses
     * to find its preference.
     */
    public static ClassicCalendarBackAlphaPrefDialog newInstance(String key) {
        final ClassicCalendarBackAlphaPrefDialog fragment = new ClassicCalendarBackAlphaPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Zero lets the cells be fully transparent.
     */
    @Override
    protected int getMin() {
        return 0;
    }

    @Override
    protected int getMax() {
        return 255;
    }

    @Override
    protected int loadValue() {
        return Preferences.getInstance().getClassicCalendarBackAlpha();
    }

    @Override
    protected void saveValue(int value) {
        Preferences.getInstance().setClassicCalendarBackAlpha(value);
    }
}
