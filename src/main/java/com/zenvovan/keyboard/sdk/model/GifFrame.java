/*
 * Pairs one decoded frame bitmap with how long it stays shown before the next frame.
 */
package com.zenvovan.keyboard.sdk.model;

import android.graphics.Bitmap;

/**
 * GIFの1フレーム. delayはミリ秒です.
 */
public class GifFrame {
    private final Bitmap bitmap;
    private final int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDelay() {
        return delay;
    }
}
