// Stand-in for the i-mobile ad SDK, which no registry serves: it registers spots but has no ad for
// any of them, so starting a spot reports a failure to its listener and nothing is shown.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ImobileSdkAd {
    private static final Map<String, ImobileSdkAdListener> LISTENERS = new HashMap<>();

    private ImobileSdkAd() {
    }

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        LISTENERS.put(spotId, listener);
    }

    public static void start(String spotId) {
        ImobileSdkAdListener listener = LISTENERS.get(spotId);
        if (listener != null) {
            listener.onFailed(FailNotificationReason.NOT_DELIVERY_AD);
        }
    }

    public static void showAd(Activity activity, String spotId, ViewGroup adView, ImobileIconParams params) {
    }

    public static void activityDestory() {
        LISTENERS.clear();
    }
}
