/*
 * Answers whether the device's default locale uses the Japanese language.
 */
package com.sydalor.momentdiary.utils;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Whether the device language is Japanese.
     */
    public static boolean isJPLocale() {
        // Only the language codes are compared, so any country variant of Japanese counts.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
