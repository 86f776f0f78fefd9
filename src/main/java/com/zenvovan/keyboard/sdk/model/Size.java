/*
 * Holds an immutable pixel width and height; isEqualToSize compares both against plain ints
 * without building a second Size.
 */
package com.zenvovan.keyboard.sdk.model;

/**
 * 画像の幅と高さ(px).
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEqualToSize(int width, int height) {
        return this.width == width && this.height == height;
    }
}
