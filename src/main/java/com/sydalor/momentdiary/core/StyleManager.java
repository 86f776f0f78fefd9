package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalor.momentdiary.pref.Preferences;

/**
 * Icon style chosen by the icon theme preference (icon_theme: "classic", "flat_white" or
 * "flat_blue"). An icon is a drawable looked up by name; the flat style first tries the name with
 * the suffix "_f" (e.g. "cc_11_f") and falls back to the plain name. A name with no drawable, or
 * a null view, leaves the view as it is.
 */
public class StyleManager {

    public enum Style {
        CLASSIC,
        FLAT
    }

    public enum GlobalStyle {
        CLASSIC,
        FLAT_WHITE,
        FLAT_BLUE
    }

    private static final String FLAT_SUFFIX = "_f";
    private static final int FLAT_BLUE_COLOR = Color.parseColor("#1BA7F8");

    public static GlobalStyle getGlobalStyle() {
        String theme = Preferences.getInstance().getIconTheme();
        if (theme.equals("classic")) {
            return GlobalStyle.CLASSIC;
        } else if (theme.equals("flat_blue")) {
            return GlobalStyle.FLAT_BLUE;
        }
        return GlobalStyle.FLAT_WHITE;
    }

    private static Style getStyle() {
        return getGlobalStyle() == GlobalStyle.CLASSIC ? Style.CLASSIC : Style.FLAT;
    }

    /**
     * Text colour for text drawn on the screen background: blue for the flat blue style, else
     * white on a dark background and dark gray on a light one (same 0.6 brightness rule as the
     * diary list).
     */
    public static int getTextColor() {
        if (getGlobalStyle() == GlobalStyle.FLAT_BLUE) {
            return FLAT_BLUE_COLOR;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(Preferences.getInstance().getBackgroundColor(), hsv);
        return hsv[2] < 0.6 ? Color.WHITE : Color.DKGRAY;
    }

    /**
     * Applies the icon named by the view's tag, when the tag is a String.
     */
    public static void apply(View view) {
        if (view != null && view.getTag() instanceof String) {
            apply(view, (String) view.getTag());
        }
    }

    public static void apply(View view, String drawableName) {
        apply(view, drawableName, getStyle());
    }

    /**
     * An ImageView (ImageButton too) gets the icon as its image, any other view as its background.
     */
    public static void apply(View view, String drawableName, Style style) {
        if (view == null || drawableName == null) {
            return;
        }
        int id = findDrawableId(view.getContext(), drawableName, style);
        if (id == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        } else {
            view.setBackgroundResource(id);
        }
    }

    public static void applyAll(Activity activity) {
        applyAll((ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * Applies every view in the tree, the group itself included.
     */
    public static void applyAll(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        apply(viewGroup);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyAll((ViewGroup) child);
            } else {
                apply(child);
            }
        }
    }

    private static int findDrawableId(Context context, String name, Style style) {
        String pkg = context.getPackageName();
        int id = 0;
        if (style == Style.FLAT) {
            id = context.getResources().getIdentifier(name + FLAT_SUFFIX, "drawable", pkg);
        }
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", pkg);
        }
        return id;
    }
}
