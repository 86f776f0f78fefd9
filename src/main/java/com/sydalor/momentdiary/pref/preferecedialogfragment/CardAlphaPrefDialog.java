package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The alpha of the diary cards. The bar shows the alpha itself (155 to 255), while the key
 * cardAlpha keeps the offset from 155 that Preferences.getCardAlpha adds back.
 */
public class CardAlphaPrefDialog extends SeekBarBasePrefDialog {

    private static final int BASE_ALPHA = 155;

    public static CardAlphaPrefDialog newInstance(String key) {
        final CardAlphaPrefDialog fragment = new CardAlphaPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getMin() {
        return BASE_ALPHA;
    }

    @Override
    protected int getMax() {
        return 255;
    }

    /**
     * getCardAlpha gives 0 while the cards are invisible; the bar then starts at its minimum.
     */
    @Override
    protected int loadValue() {
        return Preferences.getInstance().getCardAlpha();
    }

    @Override
    protected void saveValue(int value) {
        Preferences.getInstance().setCardAlpha(value - BASE_ALPHA);
    }
}
