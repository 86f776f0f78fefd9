package com.sydalor.momentdiary.core;

import android.view.View;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * Paints headers and footers in the header/footer colour (pref col) with its alpha (pref
 * col_alpha). A null view is skipped.
 */
public class HeaderAndFooterUI {

    public static void drawBackground(View header) {
        if (header != null) {
            header.setBackgroundColor(getColor());
        }
    }

    public static void drawBackground(View header, View footer) {
        drawBackground(header);
        drawBackground(footer);
    }

    private static int getColor() {
        Preferences pref = Preferences.getInstance();
        return (pref.getColorAlpha() << 24) | (pref.getColor() & 0x00ffffff);
    }
}
