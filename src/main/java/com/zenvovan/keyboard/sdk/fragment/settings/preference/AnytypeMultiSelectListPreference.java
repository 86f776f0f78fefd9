package com.zenvovan.keyboard.sdk.fragment.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A multi-select list whose items are separate boolean preferences. android:entries gives the
 * labels and android:entryValues the preference key of each item. An unset key reads as false.
 */
public class AnytypeMultiSelectListPreference extends DialogPreference {

    private CharSequence[] entries;
    private CharSequence[] keys;

    public AnytypeMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.entries, android.R.attr.entryValues});
        try {
            entries = typedArray.getTextArray(0);
            keys = typedArray.getTextArray(1);
        } finally {
            typedArray.recycle();
        }
        if (entries == null) {
            entries = new CharSequence[0];
        }
        if (keys == null) {
            keys = new CharSequence[0];
        }
    }

    public CharSequence[] getEntrys() {
        return entries;
    }

    public CharSequence[] getKeys() {
        return keys;
    }

    /**
     * The current value of each key, in the order of getKeys().
     */
    public boolean[] getValues() {
        SharedPreferences preferences = getSharedPreferences();
        boolean[] values = new boolean[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = preferences != null && preferences.getBoolean(keys[i].toString(), false);
        }
        return values;
    }
}
