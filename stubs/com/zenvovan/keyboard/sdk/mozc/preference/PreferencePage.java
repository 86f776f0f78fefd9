// Stand-in for the Mozc input engine's preference pages, which no registry serves: which
// preference XML files make up each settings page.
package com.zenvovan.keyboard.sdk.mozc.preference;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.R;

import java.util.List;

public enum PreferencePage {
    SDK_KEYBOARD,
    SDK_SOFTWARE_KEYBOARD,
    SDK_CLEAR_DICTIONARY;

    /**
     * The stand-in has no debug-only or information-sending preferences, so the two flags change
     * nothing.
     */
    public static Iterable<Integer> getResourceIdList(PreferencePage page, boolean isDebug, boolean sendingInformationFeaturesEnabled) {
        List<Integer> ids = Lists.newArrayList();
        switch (page) {
            case SDK_KEYBOARD:
                ids.add(R.xml.pref_sdk_keyboard);
                break;
            case SDK_SOFTWARE_KEYBOARD:
                ids.add(R.xml.pref_sdk_software_keyboard);
                break;
            case SDK_CLEAR_DICTIONARY:
                ids.add(R.xml.pref_sdk_clear_dictionary);
                break;
        }
        return ids;
    }
}
