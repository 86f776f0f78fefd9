package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.pref.Preferences;

/**
 * A premium colour: PrefFragment passes the account state through setIsPremium in the vanilla
 * build. Without premium the colour can be changed once for free; after that a change is refused.
 * Without a setIsPremium call there is no such limit.
 */
public abstract class PremiumColorSelectPrefDialog extends ColorSelectBasePrefDialog {

    private static final String ARG_IS_PREMIUM = "is_premium";

    /**
     * Kept in the arguments, so a dialog recreated after rotation keeps the same limit.
     */
    public void setIsPremium(boolean isPremium) {
        getArguments().putBoolean(ARG_IS_PREMIUM, isPremium);
    }

    @Override
    protected void saveColor(int color) {
        Preferences preferences = Preferences.getInstance();
        if (!getArguments().getBoolean(ARG_IS_PREMIUM, true)) {
            if (isFreeChangeUsed(preferences)) {
                Toast.makeText(getActivity(), R.string.pref_toast_msg_premium_only, Toast.LENGTH_LONG).show();
                return;
            }
            // The one free change is used up by this save.
            useFreeChange(preferences);
        }
        storeColor(preferences, color);
    }

    protected abstract boolean isFreeChangeUsed(Preferences preferences);

    protected abstract void useFreeChange(Preferences preferences);

    protected abstract void storeColor(Preferences preferences, int color);
}
