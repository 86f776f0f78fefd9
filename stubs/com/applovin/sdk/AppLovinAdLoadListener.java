// Stand-in for the AppLovin SDK, which no registry serves in this version: ad load results.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
