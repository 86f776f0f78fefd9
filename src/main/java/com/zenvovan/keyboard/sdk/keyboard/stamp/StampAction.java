/*
 * A recommended link: a label to show and a URL. fromJson reads "label" and "url" through
 * optString, so missing keys become empty strings, not null.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import org.json.JSONObject;

/**
 * スタンプ一覧に出すおすすめのリンク. JSON: {"label", "url"}.
 */
public class StampAction {
    private final String label;
    private final String url;

    public StampAction(String label, String url) {
        this.label = label;
        this.url = url;
    }

    static StampAction fromJson(JSONObject json) {
        return new StampAction(json.optString("label"), json.optString("url"));
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
