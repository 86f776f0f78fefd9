/*
 * Edits the alpha of the scroll calendar's cells with one seek bar from 0 to 255.
 * SeekBarBasePrefDialog clamps the stored value into that range before showing it and, on OK,
 * passes the chosen number to saveValue.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The alpha of the scroll calendar's cells (key scroll_calendar_back_alpha).
 */
public class ScrollCalendarBackAlphaPrefDialog extends SeekBarBasePrefDialog {

    public static ScrollCalendarBackAlphaPrefDialog newInstance(String key) {
        final ScrollCalendarBackAlphaPrefDialog fragment = new ScrollCalendarBackAlphaPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getMin() {
        // With a minimum of 0 the progress equals the alpha, so a stored 300 is shown and saved as
        // 255.
        return 0;
    }

    @Override
    protected int getMax() {
        return 255;
    }

    @Override
    protected int loadValue() {
        return Preferences.getInstance().getScrollCalendarBackAlpha();
    }

    @Override
    protected void saveValue(int value) {
        Preferences.getInstance().setScrollCalendarBackAlpha(value);
    }
}
