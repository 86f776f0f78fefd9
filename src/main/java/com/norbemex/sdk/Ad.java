package com.norbemex.sdk;

/**
 * 一条广告
 */
class Ad {
    private final String keyword;
    private final String text;
    private final String url;
    private final String iconUrl;
    private final boolean keywordAd;

    Ad(String keyword, String text, String url, String iconUrl, boolean keywordAd) {
        this.keyword = keyword;
        this.text = text;
        this.url = url;
        this.iconUrl = iconUrl;
        this.keywordAd = keywordAd;
    }

    String getKeyword() {
        return keyword;
    }

    String getText() {
        return text;
    }

    /**
     * The link a tap on the ad opens.
     */
    String getUrl() {
        return url;
    }

    String getIconUrl() {
        return iconUrl;
    }

    /**
     * Keyword ads are always shown as KEYWORD, whatever ad type the settings give.
     */
    boolean isKeywordAd() {
        return keywordAd;
    }
}
