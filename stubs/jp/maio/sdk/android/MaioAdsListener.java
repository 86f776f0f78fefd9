// Stand-in for the maio SDK, which no registry serves: ad events, with empty defaults.
package jp.maio.sdk.android;

public class MaioAdsListener {

    public void onChangedCanShow(String zoneId, boolean canShow) {
    }

    public void onStartedAd(String zoneId) {
    }

    public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
    }

    public void onClosedAd(String zoneId) {
    }

    public void onFailed(FailNotificationReason reason, String zoneId) {
    }
}
