package com.sydalor.momentdiary.storage;

import android.content.Context;

import com.sydalor.momentdiary.App;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The older screens' picture storage: name + ext is the file in InternalStorageManager's diary
 * folder (a picture of diary X is X.jpg there). A copy for sharing goes to the external cache,
 * where other apps can read it.
 */
public class PhotoStorage {

    private static final String DIARY_DIR = "diary";
    private static final String SHARE_DIR = "share";

    private static final PhotoStorage INSTANCE = new PhotoStorage();

    private PhotoStorage() {
    }

    public static void init(Context context) {
    }

    public static PhotoStorage getInstance(Context context) {
        return INSTANCE;
    }

    private static File getDir() {
        File dir = new File(App.getContext().getFilesDir(), DIARY_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(String name, String ext) {
        return new File(getDir(), name + ext);
    }

    public static void deleteFile(String name, String ext) {
        getFile(name, ext).delete();
        getSharingFile(name, ext).delete();
    }

    public static boolean isReadable() {
        return getDir().canRead();
    }

    /**
     * Sharing needs the external storage.
     */
    public boolean isShareEnabled() {
        return App.getContext().getExternalCacheDir() != null;
    }

    public static void copyForSharing(String name, String ext) throws IOException {
        FileUtils.copyFile(getFile(name, ext), getSharingFile(name, ext));
    }

    public static File getSharingFile(String name, String ext) {
        File base = App.getContext().getExternalCacheDir();
        if (base == null) {
            base = App.getContext().getCacheDir();
        }
        return new File(new File(base, SHARE_DIR), name + ext);
    }
}
