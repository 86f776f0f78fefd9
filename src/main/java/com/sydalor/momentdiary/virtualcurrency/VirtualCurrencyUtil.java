package com.sydalor.momentdiary.virtualcurrency;

import android.os.Handler;
import android.os.Looper;

/**
 * Candy points. The points are kept by an outside point service that no registry serves, so here
 * no point can be earned: the balance reads "0" and no grant is made.
 */
public class VirtualCurrencyUtil {

    private static final String NO_POINT = "0";

    /**
     * Receives the current point balance as text, on the main thread.
     */
    public interface OnPointListener {
        void onPoint(String point);
    }

    private VirtualCurrencyUtil() {
    }

    /**
     * Asks for the current balance; listener may be null (the request only refreshes it).
     */
    public static void requestCurrentPoint(final OnPointListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPoint(NO_POINT));
        }
    }

    /**
     * Grants the first-launch point; true when a point was granted.
     */
    public static boolean getPointByFirstLaunch() {
        return false;
    }

    /**
     * Grants the point for the first diary written.
     */
    public static void getPointByFirstEdit() {
    }
}
