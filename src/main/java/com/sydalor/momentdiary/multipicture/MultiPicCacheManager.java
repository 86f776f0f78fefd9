package com.sydalor.momentdiary.multipicture;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the device's pictures and videos (MediaStore content URIs, newest first) so that the
 * picture picker can show them at once. initializeMediaDataList reads them in the background once
 * storage may be read; the picker reads them again on every opening and stores the fresh lists.
 */
public class MultiPicCacheManager {

    private static volatile boolean cachingDone;
    private static boolean caching;
    private static volatile List<String> pictureList;
    private static volatile List<String> videoList;

    public static boolean isCachingDone() {
        return cachingDone;
    }

    public static synchronized void initializeMediaDataList() {
        if (caching) {
            return;
        }
        caching = true;
        new Thread(() -> {
            try {
                queryMediaDataList(false);
                queryMediaDataList(true);
                cachingDone = true;
            } finally {
                synchronized (MultiPicCacheManager.class) {
                    caching = false;
                }
            }
        }).start();
    }

    /**
     * @return the cached list, or null when it has not been read yet
     */
    static List<String> getMediaDataList(boolean isVideo) {
        return isVideo ? videoList : pictureList;
    }

    /**
     * Reads the list from MediaStore now (call off the UI thread) and caches it. A failed query
     * gives an empty list.
     */
    static List<String> queryMediaDataList(boolean isVideo) {
        Uri contentUri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> list = new ArrayList<>();
        ContentResolver resolver = App.getContext().getContentResolver();
        try (Cursor cursor = resolver.query(contentUri, new String[] {MediaStore.MediaColumns._ID},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(ContentUris.withAppendedId(contentUri, cursor.getLong(0)).toString());
                }
            }
        } catch (RuntimeException e) {
            Log.e(e);
        }
        list = Collections.unmodifiableList(list);
        if (isVideo) {
            videoList = list;
        } else {
            pictureList = list;
        }
        return list;
    }
}
