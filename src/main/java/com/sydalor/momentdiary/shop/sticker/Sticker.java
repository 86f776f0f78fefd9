package com.sydalor.momentdiary.shop.sticker;

/**
 * A row of stamptable: the tag a diary carries as "#" + tagName, the sticker group it belongs to,
 * and where its image is (a drawable name, or a file:// or content:// URI).
 */
public class Sticker {

    private final String category;
    private final String tagName;
    private final String uri;

    public Sticker(String category, String tagName, String uri) {
        this.category = category;
        this.tagName = tagName;
        this.uri = uri;
    }

    public String getCategory() {
        return category;
    }

    public String getTagName() {
        return tagName;
    }

    public String getUri() {
        return uri;
    }
}
