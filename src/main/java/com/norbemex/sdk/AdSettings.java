package com.norbemex.sdk;

import android.text.TextUtils;

/**
 * 广告Sdk的设置
 */
class AdSettings {
    private String symbol;
    private String token;
    private boolean debug;
    private AdType adType = AdType.TEXT;

    String getSymbol() {
        return symbol;
    }

    void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }

    boolean isDebug() {
        return debug;
    }

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * How non-keyword ads are shown; TEXT unless set.
     */
    AdType getAdType() {
        return adType;
    }

    void setAdType(AdType adType) {
        this.adType = adType != null ? adType : AdType.TEXT;
    }

    /**
     * Ads can be requested only with both symbol and token.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(token);
    }
}
