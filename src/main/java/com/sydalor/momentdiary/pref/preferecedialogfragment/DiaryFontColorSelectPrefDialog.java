/*
 * Edits the diary text colour on the list under the premium rules of PremiumColorSelectPrefDialog.
 * The bars start from getFontColor. On OK a non-premium user may save once, and that save sets the
 * free-change flag. Later saves by a non-premium user are refused before storeColor runs.
 */
package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * The diary text colour on the list (key font_color). A premium colour (see PremiumColorSelectPrefDialog).
 */
public class DiaryFontColorSelectPrefDialog extends PremiumColorSelectPrefDialog {

    public static DiaryFontColorSelectPrefDialog newInstance(String key) {
        final DiaryFontColorSelectPrefDialog fragment = new DiaryFontColorSelectPrefDialog();
        final Bundle bundle = new Bundle(2);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getFontColor();
    }

    @Override
    protected boolean isFreeChangeUsed(Preferences preferences) {
        return preferences.getIsChangeDiaryCardFontFree();
    }

    @Override
    protected void useFreeChange(Preferences preferences) {
        // Once this is true, every later non-premium save stops at the premium-only toast.
        preferences.setIsChangeDiaryCardFontFree(true);
    }

    @Override
    protected void storeColor(Preferences preferences, int color) {
        preferences.setFontColor(color);
    }
}
