package com.zenvovan.keyboard.sdk.util;

import android.support.v7.preference.PreferenceManager;

/**
 * Preferenceの共通処理.
 */
public class PreferenceUtil {

    private PreferenceUtil() {}

    /**
     * Sets up preferences that need more than their XML. The keyboard's pages have none: list
     * preferences show their choice through a "%s" summary.
     */
    public static void initializeSpecialPreferences(PreferenceManager preferenceManager) {
    }
}
