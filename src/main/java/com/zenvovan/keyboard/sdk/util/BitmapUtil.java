package com.zenvovan.keyboard.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.model.Size;

/**
 * Utility class for image processing with Bitmap
 */
public class BitmapUtil {

    /**
     * Callback interface for getting Bitmap
     */
    public interface GetBitmapCallback {
        void onGetBitmap(boolean success, Bitmap bitmap);
    }

    // region Instance
    private static BitmapUtil instance;

    // Context
    protected Context context;

    /**
     * The constructor
     */
    private BitmapUtil(Context context) {
        this.context = context;
    }

    /**
     * @param context The context
     * @return The shared instance
     */
    public static BitmapUtil sharedInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the shared instance never keeps an Activity alive;
            // later calls reuse the first instance and ignore their context.
            instance = new BitmapUtil(context.getApplicationContext());
        }
        return instance;
    }
    // endregion

    // region Decode image resource (it's the image located at res folder)

    /**
     * Get the Bitmap which is a keyboard background
     *
     * @param resourceId The resource id of the image
     * @param callback   A callback for receiving result(s)
     */
    public void getKeyboardBackgroundBitmap(int resourceId, final GetBitmapCallback callback) {
        decodeResourceAsync(resourceId, getKeyboardBackgroundSize(), callback);
    }

    /**
     * Get the Bitmap which is a keyboard background thumbnail
     *
     * @param resourceId The resource id of the image
     * @param callback   A callback for receiving result(s)
     */
    public void getKeyboardBackgroundThumbnailBitmap(int resourceId, final GetBitmapCallback callback) {
        decodeResourceAsync(resourceId, getKeyboardBackgroundThumbnailSize(), callback);
    }
    // endregion

    // region Adjust bitmap size

    /**
     * Get the Bitmap which has a size for a keyboard background
     */
    public void adjustKeyboardBackgroundBitmapSize(final Bitmap bitmap, final GetBitmapCallback callback) {
        adjustBitmapSizeAsync(bitmap, getKeyboardBackgroundSize(), callback);
    }

    /**
     * Get the Bitmap which has a size for a keyboard background thumbnail
     */
    public void adjustKeyboardBackgroundThumbnailBitmapSize(final Bitmap bitmap, final GetBitmapCallback callback) {
        adjustBitmapSizeAsync(bitmap, getKeyboardBackgroundThumbnailSize(), callback);
    }

    /**
     * Adjust the bitmap size to the given size - crop as center crop
     */
    private void adjustBitmapSizeAsync(final Bitmap bitmap, final Size size, final GetBitmapCallback callback) {
        // A bitmap already at the target size is handed back as is, on the calling thread, with no
        // background task or copy.
        if (size.isEqualToSize(bitmap.getWidth(), bitmap.getHeight())) {
            if (callback != null) {
                callback.onGetBitmap(true, bitmap);
            }

        } else {
            // The source bitmap is not recycled here; the caller still owns it alongside the
            // cropped result.
            ThreadUtil.callInBackground(new ThreadUtil.Task() {
                @Override
                public Object call() throws Exception {
                    return crop();
                }

                @Override
                public void onSuccess(Object o) {
                    deliver((Bitmap) o);
                }

                public void deliver(Bitmap bitmap) {
                    if (callback != null) {
                        callback.onGetBitmap(true, bitmap);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        callback.onGetBitmap(false, null);
                    }
                }

                public Bitmap crop() throws Exception {
                    return cropToSize(bitmap, size);
                }
            });
        }
    }
    // endregion

    // region Helper methods

    /**
     * Decode the given resource id asynchronously to receive with a callback
     *
     * @param resourceId The resource id of the image
     * @param size       The resource size
     * @param callback   A callback for receiving Bitmap
     */
    private void decodeResourceAsync(final int resourceId, final Size size, final GetBitmapCallback callback) {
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
                    callback.onGetBitmap(true, bitmap);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onGetBitmap(false, null);
                }
            }

            public Bitmap decode() throws Exception {
                Size resourceSize = getResourceSize(resourceId);
                // Downsampling first keeps the decoded bitmap near the target size instead of
                // loading the full resource into memory.
                int sampleSize = calculateSampleSize(resourceSize, size);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
                if (!size.isEqualToSize(bitmap.getWidth(), bitmap.getHeight())) {
                    Bitmap croppedBitmap = cropToSize(bitmap, size);
                    // This is only reached after the outer size check, so cropToSize has already
                    // produced a new bitmap and the source is no longer needed.
                    bitmap.recycle();
                    bitmap = croppedBitmap;
                }
                return bitmap;
            }
        });
    }

    /**
     * Crop the bitmap to the given size
     */
    private Bitmap cropToSize(Bitmap bitmap, Size size) {
        // Fills the target like a center crop: scale so both sides cover it, then take the
        // centered source region that maps onto the target. For 2000x1500 into 1080x600, scale =
        // max(0.54, 0.4) = 0.54, the region is 2000x1111 at (0, 195), and the matrix shrinks it to
        // about 1080x600.
        if (!size.isEqualToSize(bitmap.getWidth(), bitmap.getHeight())) {
            Matrix matrix = new Matrix();

            // Scale the bitmap as minimum scaling - max of (targetWidth / originWidth, targetHeight / originHeight)
            // Then the original bitmap will fill the whole targetSize
            float scale = Math.max(((float) size.getWidth()) / bitmap.getWidth(),
                    ((float) size.getHeight()) / bitmap.getHeight());
            matrix.postScale(scale, scale);

            // Calculate scaled original bitmap width, height
            int originalWidth = Math.round(size.getWidth() / scale);
            int originalHeight = Math.round(size.getHeight() / scale);

            // Create cropped bitmap
            Bitmap subBitmap = Bitmap.createBitmap(bitmap,
                    Math.round((bitmap.getWidth() - originalWidth) / 2.0f),
                    Math.round((bitmap.getHeight() - originalHeight) / 2.0f),
                    originalWidth, originalHeight,
                    matrix, true);

            return subBitmap;
        }
        return bitmap;
    }

    /**
     * Get image resource size
     *
     * @param resourceId The resource id of the image
     * @return The resource size
     */
    private Size getResourceSize(int resourceId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the header into outWidth and outHeight; no pixels are allocated and the
        // returned bitmap is null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
        return new Size(opts.outWidth, opts.outHeight);
    }

    /**
     * Calculate the sample size to use for the given image size and target size
     *
     * @param srcSize Original image size
     * @param dstSize Target size
     * @return The sample size (power of 2)
     */
    private int calculateSampleSize(Size srcSize, Size dstSize) {
        int result = 1;

        // Uses the smaller ratio so neither decoded side falls below the target, and the crop then
        // only shrinks. For a 4000x3000 source and a 1080x600 target, min(3.7, 5.0) = 3.7 gives
        // sample size 2 and a 2000x1500 decode.
        float scale = Math.min(((float) srcSize.getWidth()) / dstSize.getWidth(),
                ((float) srcSize.getHeight()) / dstSize.getHeight());
        // Ratios below 2 keep sample size 1, so an image smaller than the target is decoded at
        // full size and then scaled up by the crop.
        if (scale >= 2) {
            // Find the power of 2 use for the scale
            for (int i = 1; i <= scale; i *= 2) {
                result = i;
            }
        }
        return result;
    }
    // endregion

    // region Load Bitmap

    /**
     * Load the bitmap of the image file
     *
     * @param imageFilePath The full path of the image file
     */
    public void loadBitmapAsync(final String imageFilePath, final GetBitmapCallback callback) {
        ThreadUtil.callInBackground(new ThreadUtil.Task() {
            @Override
            public Object call() throws Exception {
                return loadBitmap(imageFilePath);
            }

            @Override
            public void onSuccess(Object o) {
                // A null bitmap from loadBitmap is still delivered with success true, so callers
                // must check the bitmap as well as the flag.
                deliver((Bitmap) o);
            }

            public void deliver(Bitmap bitmap) {
                if (callback != null) {
                    callback.onGetBitmap(true, bitmap);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onGetBitmap(false, null);
                }
            }
        });
    }

    /**
     * Load the bitmap of the image file
     *
     * @param imageFilePath The full path of the image file
     * @return The Bitmap of the image file
     */
    public Bitmap loadBitmap(String imageFilePath) {
        // A null or empty path returns null without touching the file system;
        // BitmapFactory.decodeFile also returns null for an unreadable file.
        return TextUtils.isEmpty(imageFilePath) ? null : BitmapFactory.decodeFile(imageFilePath);
    }

    // endregion

    // region Constant : Image size

    /**
     * Get the keyboard background size : (screen min, background_image_height)
     */
    private Size getKeyboardBackgroundSize() {
        Resources res = context.getResources();

        DisplayMetrics dm = res.getDisplayMetrics();
        // Using the shorter screen side keeps the background width the same in portrait and
        // landscape.
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = res.getDimensionPixelSize(R.dimen.background_image_height);
        return new Size(width, height);
    }

    /**
     * Get the keyboard background thumbnail size : (screen min / 3, screen min / 3)
     */
    private Size getKeyboardBackgroundThumbnailSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen this is round(1080 / 3) = 360, giving a 360x360 thumbnail.
        int size = Math.round(Math.min(dm.widthPixels, dm.heightPixels) / 3.0f);
        return new Size(size, size);
    }
    // endregion
}
