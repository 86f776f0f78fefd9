package com.norbemex.sdk;

/**
 * AdView的事件监听
 */
public interface AdViewListener {
    /**
     * An ad was shown for the committed words.
     */
    void onAdLoaded(String keyword, String text);

    /**
     * No ad could be loaded. -3 means the SDK was not set up.
     */
    void onAdFailedToLoad(int errorCode);

    /**
     * The user tapped the ad and its link is opening.
     */
    void onAdLeftApplication();

    void onAdViewHeightChanged(int height);

    /**
     * The user tapped a suggested keyword in Google Play mode.
     */
    void onClickSuggestWord(String word);
}
