// Stand-in for the AppLovin SDK, which no registry serves in this version: an ad; none is ever served.
package com.applovin.sdk;

public interface AppLovinAd {
}
