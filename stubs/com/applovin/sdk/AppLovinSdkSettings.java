// Stand-in for the AppLovin SDK, which no registry serves in this version: SDK settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean testAdsEnabled;

    public void setTestAdsEnabled(boolean testAdsEnabled) {
        this.testAdsEnabled = testAdsEnabled;
    }
}
