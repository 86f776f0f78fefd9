// Stand-in for the AppLovin SDK, which no registry serves in this version: reward events; no
// reward is ever given.
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
