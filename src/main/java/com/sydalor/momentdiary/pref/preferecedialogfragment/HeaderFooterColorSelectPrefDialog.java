package com.sydalor.momentdiary.pref.preferecedialogfragment;

import android.os.Bundle;

/**
 * The header and footer colour (key col). ColorSelectPrefDialog already edits that colour, so this
 * class only gives it the name PrefFragment uses.
 */
public class HeaderFooterColorSelectPrefDialog extends ColorSelectPrefDialog {

    public static HeaderFooterColorSelectPrefDialog newInstance(String key) {
        final HeaderFooterColorSelectPrefDialog fragment = new HeaderFooterColorSelectPrefDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);

        return fragment;
    }
}
