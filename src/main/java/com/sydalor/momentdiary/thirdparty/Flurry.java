/*
 * Declares the analytics calls the app makes: location reporting, starting and ending a session
 * around a Context, and named events. FlurryImpl backs each one with FlurryAgent.
 */
package com.sydalor.momentdiary.thirdparty;

import android.content.Context;

import com.sydalor.momentdiary.utils.injection.annotations.DefaultImplementation;

@DefaultImplementation
public interface Flurry {
    void setReportLocation(boolean enabled);
    void onStartSession(Context context);
    void onEndSession(Context context);
    void logEvent(String eventName);
}
