package com.sydalor.momentdiary.utils;

import com.sydalor.momentdiary.App;

public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * dp to pixels on this screen, rounded.
     */
    public static int dp2px(int dp) {
        float density = App.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
