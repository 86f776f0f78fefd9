/*
 * Passes each Flurry call straight to the static FlurryAgent SDK. Only onStartSession adds an
 * argument, the API key string used to open the session.
 */
package com.sydalor.momentdiary.thirdparty;

import android.content.Context;

import com.flurry.android.FlurryAgent;

class FlurryImpl implements Flurry {

    @Override
    public void setReportLocation(boolean enabled) {
        FlurryAgent.setReportLocation(enabled);
    }

    @Override
    public void onStartSession(Context context) {
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }
}
