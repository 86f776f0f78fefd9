/*
 * One method reports both the outcome of loading a theme image and the resulting bitmap.
 */
package com.zenvovan.keyboard.sdk.callback;

import android.graphics.Bitmap;

/**
 * テーマ画像の読み込み結果を受け取るコールバック.
 */
public interface LoadImageCallback {
    void onLoadImage(boolean success, Bitmap bitmap);
}
