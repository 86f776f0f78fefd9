/*
 * Edits the classic calendar's text colour under the premium rules of
 * PremiumColorSelectPrefDialog. The bars start from the stored colour. On OK the base class checks
 * isFreeChangeUsed, spends the single free change through useFreeChange when the user is not
 * premium, and then writes the colour with storeColor.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The classic calendar's text colour. A premium colour (see PremiumColorSelectPrefDialog).
 */
public class ClassicCalendarFontColorSelectPrefDialog extends PremiumColorSelectPrefDialog {

    public static ClassicCalendarFontColorSelectPrefDialog newInstance(String key) {
        final ClassicCalendarFontColorSelectPrefDialog fragment = new ClassicCalendarFontColorSelectPrefDialog();
        final Bundle bundle = new Bundle(2);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getClassicCalendarFontColor();
    }

    @Override
    protected boolean isFreeChangeUsed(Preferences preferences) {
        return preferences.getIsChangeClassicCalendarFontFree();
    }

    @Override
    protected void useFreeChange(Preferences preferences) {
        // Setting the flag to true marks the free change as spent, so a later non-premium save
        // sees true from isFreeChangeUsed and is refused with a toast.
        preferences.setIsChangeClassicCalendarFontFree(true);
    }

    @Override
    protected void storeColor(Preferences preferences, int color) {
        preferences.setClassicCalendarFontColor(color);
    }
}
