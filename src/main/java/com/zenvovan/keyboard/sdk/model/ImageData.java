package com.zenvovan.keyboard.sdk.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvovan.keyboard.sdk.util.ImageFormat;

/**
 * スタンプ画像の中身. 形式は先頭バイトから判定します.
 */
public class ImageData {
    private final byte[] data;
    private final ImageFormat format;
    private Bitmap bitmap;
    private Gif gif;

    public ImageData(byte[] data) {
        this.data = data;
        this.format = ImageFormat.getFormat(data);
    }

    public byte[] getData() {
        return data;
    }

    public ImageFormat getFormat() {
        return format;
    }

    /**
     * Decoded on first use; null when the bytes are no image.
     */
    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * The same Gif instance on every call, so a finished load can be matched against it.
     */
    public Gif getGif() {
        if (gif == null) {
            gif = new Gif(data);
        }
        return gif;
    }
}
