// Stand-in for the Google Analytics for Android tracker under its short class name, which no registry serves: it records and sends nothing.
package com.google.android.apps.analytics;

public class h extends GoogleAnalyticsTracker {

    private static final h INSTANCE = new h();

    private h() {
    }

    public static h a() {
        return INSTANCE;
    }
}
