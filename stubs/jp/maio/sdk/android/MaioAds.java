// Stand-in for the maio SDK, which no registry serves: video ads that are never available.
package jp.maio.sdk.android;

import android.app.Activity;

public class MaioAds {

    private MaioAds() {}

    public static void setAdTestMode(boolean testMode) {
    }

    /**
     * No ad ever becomes available, so the listener hears nothing.
     */
    public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
    }

    public static boolean canShow() {
        return false;
    }

    public static boolean canShow(String zoneId) {
        return false;
    }

    public static void show() {
    }

    public static void show(String zoneId) {
    }
}
