package com.sydalor.momentdiary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

/**
 * Loads pictures into ImageViews, off the main thread and through the memory and disk caches of
 * Universal Image Loader (configured in App). Files are shown turned as their EXIF orientation
 * says.
 *
 * with(context).load(file or uri).into(imageView) shows a picture; with(context).invalidate(file)
 * drops the cached copies of a file that changed (e.g. a thumbnail made again after a rotation).
 */
public final class ImageHandler {

    private final Context context;

    private ImageHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageHandler with(Context context) {
        return new ImageHandler(context);
    }

    /**
     * A request for the file; nothing is loaded until into is called.
     */
    public Request load(File file) {
        return new Request(file == null ? null : Uri.fromFile(file).toString());
    }

    /**
     * A request for a uri text ("file://...", "content://...", "http://..."), or a plain file path.
     */
    public Request load(String uri) {
        if (uri != null && uri.startsWith("/")) {
            uri = Uri.fromFile(new File(uri)).toString();
        }
        return new Request(uri);
    }

    /**
     * Drops the memory-cached and disk-cached copies of the file, so the next load reads it again.
     */
    public void invalidate(File file) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (file == null || !imageLoader.isInited()) {
            return;
        }
        String uri = Uri.fromFile(file).toString();
        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
    }

    /**
     * Shows the picture at uri in imageView. isThumbnail: the picture is shown small (a grid
     * cell), so it is decoded with fewer bytes per pixel.
     */
    public static void showWithGlide(Context context, String uri, ImageView imageView, boolean isThumbnail) {
        with(context).load(uri).display(imageView, isThumbnail);
    }

    /**
     * Empties the disk cache of loaded pictures.
     */
    public static void clearGlideDiskCache(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearDiskCache();
        }
    }

    /**
     * App configures the loader at start; if that has not happened, the default configuration is
     * used.
     */
    private static ImageLoader getLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }

    public final class Request {

        private final String uri;

        private Request(String uri) {
            this.uri = uri;
        }

        public void into(ImageView imageView) {
            display(imageView, false);
        }

        private void display(ImageView imageView, boolean isThumbnail) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(isThumbnail ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888)
                    .build();
            getLoader(context).displayImage(uri, imageView, options);
        }
    }
}
