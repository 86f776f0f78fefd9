package com.sydalor.momentdiary.disney;

import android.content.Context;

/**
 * The branded edition's start report to its launcher's analytics. No such service can be had, so
 * it records and sends nothing.
 */
public final class AppsDriver {

    private AppsDriver() {
    }

    public static void onStart(Context context, String appId) {
    }
}
