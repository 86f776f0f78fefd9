/*
 * Builds an intent that lets the user pick an image, then turns the picked URI into a Bitmap that
 * is downsampled and turned upright. decodeDocumentBitmap first resolves the URI on the caller's
 * thread. On a background thread it then reads the EXIF rotation, reads the image bounds and
 * derives a power-of-two sample size against the screen's smaller dimension. Last, it decodes the
 * image and rotates it. Each of these reads opens its own stream from the ContentResolver, because
 * reading consumes a stream. A single shared instance holds the application context.
 */
package com.zenvovan.keyboard.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.util.DisplayMetrics;

import com.zenvovan.keyboard.sdk.model.Size;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for handling gallery image selection
 */
public class GalleryUtil {

    private static GalleryUtil instance;

    private final Context context;

    public interface DecodeBitmapCallback {
        void onDecodeBitmap(boolean success, final Bitmap bitmap);
    }

    /**
     * The constructor
     */
    private GalleryUtil(Context context) {
        this.context = context;
    }

    /**
     * @param context The context
     * @return The shared instance of this class
     */
    public static GalleryUtil sharedInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the long-lived singleton does not keep a
            // shorter-lived context, such as an Activity, alive.
            instance = new GalleryUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Get an Intent for starting to select image to the gallery UI
     *
     * @return An Intent for starting gallery UI
     */
    public Intent getGalleryIntent() {
        Intent intent;
        // From KitKat on, ACTION_OPEN_DOCUMENT returns document URIs. CATEGORY_OPENABLE limits the
        // picker to items that can be opened as streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        return intent;
    }

    /**
     * Decode a Bitmap for the given Uri value
     *
     * @param uri      URI value to decode Bitmap (document URI)
     * @param callback A callback to deliver a result
     */
    public void decodeDocumentBitmap(Uri uri, final DecodeBitmapCallback callback) {
        // A null URI reports failure at once, on the calling thread, without starting a background
        // task.
        if (uri == null) {
            callback.onDecodeBitmap(false, null);
        } else {
            // This runs before the background task, so on versions before KitKat the MediaStore
            // query runs on the calling thread.
            final Uri fileUri = resolveFileUri(uri);

            ThreadUtil.callInBackground(new ThreadUtil.Task() {
                @Override
                public Object call() throws Exception {
                    return decode();
                }

                @Override
                public void onSuccess(Object o) {
                    deliver((Bitmap) o);
                }

                public void deliver(Bitmap bitmap) {
                    if (callback != null) {
                        callback.onDecodeBitmap(true, bitmap);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        callback.onDecodeBitmap(false, null);
                    }
                }

                // Any exception here, such as a stream that cannot be opened, reaches onFailure
                // and is reported as (false, null).
                public Bitmap decode() throws Exception {
                    float rotation = getExifRotation(fileUri);
                    Size imageSize = getImageSize(fileUri);

                    int sampleSize = calculateSampleSize(imageSize, rotation);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;

                    InputStream is = context.getContentResolver().openInputStream(fileUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(is), null, opts);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }

                    // Only non-zero rotations make a rotated copy. The source bitmap is then
                    // recycled so that two full-size bitmaps are not kept in memory.
                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap orientedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        bitmap = orientedBitmap;
                    }

                    return bitmap;
                }
            });
        }
    }

    private Uri resolveFileUri(Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String filePath = cursor.getString(index);
                    uri = Uri.parse("file://" + filePath);
                } finally {
                    cursor.close();
                }
            }
        }
        return uri;
    }

    private Size getImageSize(Uri fileUri) throws FileNotFoundException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        opts.inJustDecodeBounds = true;

        InputStream is = context.getContentResolver().openInputStream(fileUri);
        try {
            BitmapFactory.decodeStream(is, null, opts);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return new Size(opts.outWidth, opts.outHeight);
    }

    private int calculateSampleSize(Size imageSize, float rotation) {
        int imageDimension = 0;
        // For a 90 or 270 degree rotation the stored height becomes the displayed width, so the
        // height is measured instead.
        if (rotation == 90 || rotation == 270) {
            imageDimension = imageSize.getHeight();
        } else {
            imageDimension = imageSize.getWidth();
        }

        int screenMinDimension = getScreenMinDimension();

        // An image no wider than the screen's smaller side, including an equal one, is decoded at
        // full size.
        if (screenMinDimension >= imageDimension) {
            return 1;
        }

        // Returns the largest power of two that keeps the decoded dimension at least the screen
        // minimum. For example, with 4000 and 1080 the loop moves from 1 to 2 (4000 ≥ 1080), then
        // to 4 (2000 ≥ 1080), then stops (1000 < 1080) and returns 2, giving a width of 2000.
        int result = 1;
        int portion = imageDimension;
        while((portion / result) >= screenMinDimension) {
            result *= 2;
        }
        return result / 2;
    }

    private int getScreenMinDimension() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking the smaller side makes the result the same in portrait and landscape.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Get rotation of the given image file
     *
     * @param fileUri file to check rotation
     * @return Rotation value(0, 90, 180, 270) in float value
     */
    private float getExifRotation(Uri fileUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(fileUri);
        ExifInterface exifInterface;
        try {
            // The stream is closed right after the ExifInterface is built, before any tag is read
            // from it.
            exifInterface = new android.support.media.ExifInterface(new BufferedInputStream(is));
        } finally {
            IOUtils.closeQuietly(is);
        }

        float rotationDegree = 0;
        // A missing tag counts as ORIENTATION_NORMAL. Any orientation not matched below, including
        // the flipped ones, also leaves a rotation of 0.
        int exifOrientation = exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL);
        switch (exifOrientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90: {
                rotationDegree = 90;
                break;
            }
            case android.media.ExifInterface.ORIENTATION_ROTATE_180: {
                rotationDegree = 180;
                break;
            }

            case android.media.ExifInterface.ORIENTATION_ROTATE_270: {
                rotationDegree = 270;
                break;
            }
        }
        return rotationDegree;
    }
}
