/*
 * Edits the diary font size with one seek bar limited to 8 through 40.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The diary font size (key font_size), kept as an int.
 */
public class SeekBarPrefDialog extends SeekBarBasePrefDialog {

    public static SeekBarPrefDialog newInstance(String key) {
        final SeekBarPrefDialog fragment = new SeekBarPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getMin() {
        // The bar holds the size minus 8, giving a range of 0 to 32. A stored 50 is shown as 40,
        // and progress 4 saves 12.
        return 8;
    }

    @Override
    protected int getMax() {
        return 40;
    }

    @Override
    protected int loadValue() {
        return Preferences.getInstance().getFontSize();
    }

    @Override
    protected void saveValue(int value) {
        Preferences.getInstance().setFontSize(value);
    }
}
