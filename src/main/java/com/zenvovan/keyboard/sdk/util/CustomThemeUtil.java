package com.zenvovan.keyboard.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zenvovan.keyboard.sdk.callback.LoadImageCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import java.io.File;
import java.util.UUID;

/**
 * Utility for theme file manipulations
 */
public class CustomThemeUtil {

    /**
     * Callback interface for delivering theme directory creation result
     */
    public interface CreateThemeDirCallback {
        void onCreateThemeDir(boolean isSuccess);
    }

    // region Instance
    private static CustomThemeUtil instance;

    // Context
    private Context context;

    /**
     * The constructor
     */
    private CustomThemeUtil(Context context) {
        this.context = context;
    }

    /**
     * @param context The context
     * @return The shared instance of this class
     */
    public static CustomThemeUtil sharedInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the shared instance never keeps an Activity alive;
            // later calls ignore their context.
            instance = new CustomThemeUtil(context.getApplicationContext());
        }
        return instance;
    }
    // endregion

    // region Define path and file name
    public String generateId() {
        // A random UUID keeps each theme's directory name distinct from the others.
        return UUID.randomUUID().toString();
    }

    /**
     * Get the theme root directory path (files directory + /custom_theme)
     */
    private String getThemeRootPath() {
        // createDirectories builds the same "custom_theme" folder under getFilesDir() separately;
        // changing one name without the other splits where themes are written and read.
        return context.getFilesDir().getAbsolutePath() + "/custom_theme";
    }

    /**
     * Get the full path for a custom theme directory
     *
     * @param themeId The theme id
     */
    public String getCustomThemeDirPath(String themeId) {
        return getThemeRootPath() + "/" + themeId;
    }

    /**
     * Get the full path for the image file
     *
     * @param themeId The theme id
     */
    public String getImageFilePath(String themeId) {
        // Files are named "image" and "thumbnail", with no extension, inside the directory
        // returned by getCustomThemeDirPath.
        return getThemeRootPath() + "/" + themeId + "/image";
    }

    /**
     * Get the full path for the thumbnail file
     *
     * @param themeId The theme id
     */
    public String getThumbnailFilePath(String themeId) {
        return getThemeRootPath() + "/" + themeId + "/thumbnail";
    }
    // endregion

    // region Create theme directory

    /**
     * Create a directory for the given themeId
     *
     * @param themeId  The theme id
     * @param callback A callback for delivering the result
     */
    public void createThemeDir(final String themeId, final CreateThemeDirCallback callback) {
        ThreadUtil.callInBackground(new ThreadUtil.Task() {
            @Override
            public Object call() throws Exception {
                return createDirectories();
            }

            @Override
            public void onSuccess(Object o) {
                deliver((Void) o);
            }

            public void deliver(Void aVoid) {
                if (callback != null) {
                    callback.onCreateThemeDir(true);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCreateThemeDir(false);
                }
            }

            public Void createDirectories() throws Exception {
                // mkdir creates only one level, so the root must exist before the theme directory
                // below it is made.
                File rootDir = new File(context.getFilesDir(), "custom_theme");
                if (!rootDir.exists()) {
                    rootDir.mkdir();
                    rootDir.setWritable(true);
                    rootDir.setReadable(true);
                }

                File themeDir = new File(rootDir, themeId);
                if (!themeDir.exists()) {
                    themeDir.mkdir();
                    themeDir.setWritable(true);
                    themeDir.setReadable(true);
                }

                // Nothing to return; onSuccess receives null and reports success true.
                return null;
            }
        });
    }
    // endregion

    // region Load theme image or thumbnail

    /**
     * Load the Image of the specified theme
     *
     * @param theme    The theme which wants to load image
     * @param callback A callback to receive Bitmap
     */
    public void loadImage(final CustomTheme theme, final LoadImageCallback callback) {
        BitmapUtil bitmapUtil = BitmapUtil.sharedInstance(context);

        // Only image-based theme types have files on disk; any other type reports failure at once,
        // on the calling thread, without reading a file.
        switch (theme.getType()) {
            case USER_IMAGE:
            case PRESET_IMAGE: {
                // Reads the stored image file as is, with no resizing; the success flag and bitmap
                // are passed through unchanged.
                bitmapUtil.loadBitmapAsync(getImageFilePath(theme.getId()), new BitmapUtil.GetBitmapCallback() {
                    @Override
                    public void onGetBitmap(boolean success, Bitmap bitmap) {
                        if (callback != null) {
                            callback.onLoadImage(success, bitmap);
                        }
                    }
                });
                break;
            }

            default: {
                Log.e("OmegaKeyboardSDK", "Unknown custom theme type : " + theme.getType().name());
                if (callback != null) {
                    callback.onLoadImage(false, null);
                }
                break;
            }
        }
    }

    /**
     * Load the Image Thumbnail of the specified theme
     *
     * @param theme    The theme which wants to load image
     * @param callback A callback to receive Bitmap
     */
    public void loadThumbnail(final CustomTheme theme, final LoadImageCallback callback) {
        BitmapUtil bitmapUtil = BitmapUtil.sharedInstance(context);

        switch (theme.getType()) {
            case USER_IMAGE:
            case PRESET_IMAGE: {
                // Same dispatch as loadImage, reading the thumbnail file instead of the full
                // image.
                bitmapUtil.loadBitmapAsync(getThumbnailFilePath(theme.getId()), new BitmapUtil.GetBitmapCallback() {
                    @Override
                    public void onGetBitmap(boolean success, Bitmap bitmap) {
                        if (callback != null) {
                            callback.onLoadImage(success, bitmap);
                        }
                    }
                });
                break;
            }

            default: {
                Log.e("OmegaKeyboardSDK", "Unknown custom theme type : " + theme.getType().name());
                if (callback != null) {
                    callback.onLoadImage(false, null);
                }
                break;
            }
        }
    }
    // endregion
}
