package com.zenvovan.keyboard.sdk.keyboard.stamp;

import org.json.JSONObject;

/**
 * スタンプ. JSON: {"id", "description", "image_url", "thumbnail_url"}. Stamps with the same id are
 * equal.
 */
public class Stamp {
    private final String id;
    private final String description;
    private final String imageUrl;
    private final String thumbnailUrl;

    public Stamp(String id, String description, String imageUrl, String thumbnailUrl) {
        this.id = id;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    static Stamp fromJson(JSONObject json) {
        return new Stamp(json.optString("id"), json.optString("description"),
                json.optString("image_url"), json.optString("thumbnail_url"));
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The list shows this; the image URL when the stamp has no thumbnail.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl == null || thumbnailUrl.isEmpty() ? imageUrl : thumbnailUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Stamp && id.equals(((Stamp) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
