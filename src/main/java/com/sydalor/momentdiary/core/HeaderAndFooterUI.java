package com.sydalor.momentdiary.core;

import android.graphics.drawable.GradientDrawable;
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

    /**
     * Fades from the colour at the bottom to transparent at the top.
     */
    public static void drawGradationBackGround(View view) {
        if (view != null) {
            int color = getColor();
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {color, color & 0x00ffffff}));
        }
    }

    private static int getColor() {
        Preferences pref = Preferences.getInstance();
        return (pref.getColorAlpha() << 24) | (pref.getColor() & 0x00ffffff);
    }
}
