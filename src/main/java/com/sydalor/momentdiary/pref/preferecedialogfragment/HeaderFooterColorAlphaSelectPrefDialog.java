/*
 * Edits the alpha of the header and footer colour with one seek bar from 0 to 255.
 * SeekBarBasePrefDialog clamps the stored value into that range before showing it and, on OK,
 * hands the chosen number to saveValue.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The alpha of the header and footer colour (key col_alpha).
 */
public class HeaderFooterColorAlphaSelectPrefDialog extends SeekBarBasePrefDialog {

    public static HeaderFooterColorAlphaSelectPrefDialog newInstance(String key) {
        final HeaderFooterColorAlphaSelectPrefDialog fragment = new HeaderFooterColorAlphaSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getMin() {
        // With a minimum of 0 the bar's progress is the alpha itself, so progress 128 saves 128.
        return 0;
    }

    @Override
    protected int getMax() {
        return 255;
    }

    @Override
    protected int loadValue() {
        return Preferences.getInstance().getColorAlpha();
    }

    @Override
    protected void saveValue(int value) {
        Preferences.getInstance().setColorAlpha(value);
    }
}
