/*
 * Edits the scroll calendar's text colour under the premium rules of PremiumColorSelectPrefDialog.
 * The bars start from the stored colour. On OK a non-premium user may save once, and that save
 * sets the free-change flag. Later non-premium saves are refused before storeColor runs.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The scroll calendar's text colour. A premium colour (see PremiumColorSelectPrefDialog).
 */
public class ScrollCalendarFontColorSelectPrefDialog extends PremiumColorSelectPrefDialog {

    public static ScrollCalendarFontColorSelectPrefDialog newInstance(String key) {
        final ScrollCalendarFontColorSelectPrefDialog fragment = new ScrollCalendarFontColorSelectPrefDialog();
        // The capacity of two leaves room for the is_premium flag that setIsPremium adds next to
        // the key.
        final Bundle bundle = new Bundle(2);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getScrollCalendarFontColor();
    }

    @Override
    protected boolean isFreeChangeUsed(Preferences preferences) {
        return preferences.getIsChangeScrollCalendarFontFree();
    }

    @Override
    protected void useFreeChange(Preferences preferences) {
        preferences.setIsChangeScrollCalendarFontFree(true);
    }

    @Override
    protected void storeColor(Preferences preferences, int color) {
        preferences.setScrollCalendarFontColor(color);
    }
}
