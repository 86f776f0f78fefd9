package com.sydalor.momentdiary.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The oldest screens' name for PhotoStorage: prepareFile makes the copy other apps can read and
 * getFile names that copy; deleteFile removes the picture and its copy.
 */
public class ImageStorage {

    private static final ImageStorage INSTANCE = new ImageStorage();

    private ImageStorage() {
    }

    public static ImageStorage getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isStorageAvailable() {
        return PhotoStorage.getInstance(null).isShareEnabled();
    }

    public static boolean isReadable() {
        return PhotoStorage.isReadable();
    }

    public static void prepareFile(String id, String ext) throws IOException {
        PhotoStorage.copyForSharing(id, ext);
    }

    public static File getFile(String id, String ext) {
        return PhotoStorage.getSharingFile(id, ext);
    }

    public static void deleteFile(String id, String ext) {
        PhotoStorage.deleteFile(id, ext);
    }
}
