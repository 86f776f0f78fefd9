package com.sydalor.momentdiary.utils;

import android.graphics.Color;

public final class FontUtil {

    /** Whether a background is dark (wants light text) or light (wants dark text). */
    public enum BackgroundColor {
        DARK, LIGHT
    }

    private FontUtil() {
    }

    /**
     * Classifies a background colour by its perceived brightness (ITU-R BT.601 weights).
     */
    public static BackgroundColor getBackgroundColor(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness < 128 ? BackgroundColor.DARK : BackgroundColor.LIGHT;
    }
}
