package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * The classic calendar's text colour. A premium colour: PrefFragment passes the account state through setIsPremium in the
 * vanilla build. Without premium the colour can be changed once for free; after that a change
 * is refused. Without a setIsPremium call there is no such limit.
 */
public class ClassicCalendarFontColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    private static final String ARG_IS_PREMIUM = "is_premium";

    public static ClassicCalendarFontColorSelectPrefDialog newInstance(String key) {
        final ClassicCalendarFontColorSelectPrefDialog fragment = new ClassicCalendarFontColorSelectPrefDialog();
        final Bundle bundle = new Bundle(2);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Kept in the arguments, so a dialog recreated after rotation keeps the same limit.
     */
    public void setIsPremium(boolean isPremium) {
        getArguments().putBoolean(ARG_IS_PREMIUM, isPremium);
    }

    @Override
    protected int loadColor() {
        return Preferences.getInstance().getClassicCalendarFontColor();
    }

    @Override
    protected void saveColor(int color) {
        Preferences preferences = Preferences.getInstance();
        if (!getArguments().getBoolean(ARG_IS_PREMIUM, true)) {
            if (preferences.getIsChangeClassicCalendarFontFree()) {
                Toast.makeText(getActivity(), R.string.pref_toast_msg_premium_only, Toast.LENGTH_LONG).show();
                return;
            }
            // The one free change is used up by this save.
            preferences.setIsChangeClassicCalendarFontFree(true);
        }
        preferences.setClassicCalendarFontColor(color);
    }
}
