// Stand-in for the AppLovin SDK, which no registry serves in this version: an SDK instance that
// starts nothing and serves no ads.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private AppLovinSdk() {}

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk();
    }

    public void initializeSdk() {
    }
}
