package com.sydalor.momentdiary.core;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sydalor.momentdiary.MomentDiaryUtility;

/**
 * Base of the app's screens. It starts the analytics tracker when the screen is created, records
 * one page view under getTrackName(), and stops the tracker when the screen is destroyed.
 */
public abstract class AbstractMomentdiaryActivity extends Activity {

    protected GoogleAnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = GoogleAnalyticsTracker.getInstance();
        // Starts the tracker with a 60-second dispatch period. onDestroy stops it.
        tracker.start(MomentDiaryUtility.ANALYTICS_ID, 60, this);
        tracker.trackPageView("/" + this.getTrackName());
    }

    /**
     * Uses the runtime class, so a subclass is tracked under its own simple name.
     */
    protected String getTrackName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker before super.onDestroy.
        tracker.stop();
        super.onDestroy();
    }
}
