// Stand-in for the AppLovin SDK, which no registry serves in this version: a rewarded video that
// never has an ad; a preload always reports no fill.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    /** The error code of a load with no ad to serve. */
    public static final int NO_FILL = 204;

    private AppLovinIncentivizedInterstitial() {}

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        if (listener != null) {
            listener.failedToReceiveAd(NO_FILL);
        }
    }

    public boolean isAdReadyToDisplay() {
        return false;
    }

    /**
     * Nothing is ready, so nothing is shown.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener) {
    }
}
