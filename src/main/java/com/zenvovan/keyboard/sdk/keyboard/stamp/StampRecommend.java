/*
 * Holds one recommended-stamp tab read from JSON: fromJson turns each object in the "stamps" array
 * into a Stamp and keeps the tab's label and icon URL beside them.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * おすすめスタンプのタブ. JSON: {"label", "icon_url", "stamps": [stamp, ...]}.
 */
public class StampRecommend {
    private final String label;
    private final String iconUrl;
    private final List<Stamp> stamps;

    public StampRecommend(String label, String iconUrl, List<Stamp> stamps) {
        this.label = label;
        this.iconUrl = iconUrl;
        this.stamps = stamps;
    }

    static StampRecommend fromJson(JSONObject json) {
        List<Stamp> stamps = new ArrayList<>();
        // A missing or non-array "stamps" gives an empty list, and entries that are not objects
        // are skipped, so a malformed tab still yields a StampRecommend.
        JSONArray array = json.optJSONArray("stamps");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject stamp = array.optJSONObject(i);
                if (stamp != null) {
                    stamps.add(Stamp.fromJson(stamp));
                }
            }
        }
        // optString returns an empty string for a missing key, so label and icon URL are not null
        // when built here.
        return new StampRecommend(json.optString("label"), json.optString("icon_url"), stamps);
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<Stamp> getStamps() {
        return stamps;
    }
}
