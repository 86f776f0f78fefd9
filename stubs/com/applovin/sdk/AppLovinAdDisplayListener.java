// Stand-in for the AppLovin SDK, which no registry serves in this version: ad display events.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
